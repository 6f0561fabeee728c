/*
 * Binds one of six row styles, chosen by the type string given at construction, to a list of
 * catalog items for a RecyclerView: home product cards, category tiles, categories with a selected
 * state, product variants, and product listing rows in list or grid form. onCreateViewHolder and
 * onBindViewHolder both switch on that same string, so the holder each creates must match the cast
 * the other applies. Row taps open a detail or listing fragment through the hosting MainScreen.
 * The favourite and cart buttons call Services and show the server result in an InfoDialog.
 * Wishlist changes are written back to the item, to the favourite map in Constants and, on
 * removal, to the click listener.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductDetail.ProductdetailFragment;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductListingFrag;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.AppComponents.OnItemClickListener;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Catalog.Category;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * T only labels the list at compile time: each bind case casts items to ProductMini or Category,
 * so the list contents must match the type string or binding throws ClassCastException.
 */
public class RecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as the same list object the caller passed, so later changes to that list show up here
     * once the adapter is notified.
     */
    private List<T> items;
    /**
     * Cast to Activity for image loading and to MainScreen for fragment navigation, so taps only
     * work when it is a MainScreen instance.
     */
    private Context context;
    /**
     * Holds the last holder onCreateViewHolder built and returned; binding works on the holder
     * RecyclerView passes in, not on this field.
     */
    private RecyclerView.ViewHolder holder;
    /**
     * Called by category_product rows on every tap, and by markAsfav after a successful wishlist
     * removal, where it is null-checked first.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Only the constructor sets it, so one adapter instance renders a single row style for all
     * positions.
     */
    private String type = "";
    public RecycleViewAdapter(Context context, List<T> objects, String type) {
        this.items = objects;
        this.context = context;
        this.type = type;
    }


    /**
     * A category_product adapter calls this listener from its row click handler, so the listener
     * has to be set before those rows can be tapped.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * viewType is not read; the layout and holder class come from type alone, so every row in one
     * adapter has the same shape.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       switch (type) {
           case "product":

          View productView = LayoutInflater.from(context).inflate(R.layout.home_product_view, parent, false);
          holder = new ProductViewHolder(productView);
          break;

           case "category":
           // DeviceInfo.getScreenSize is compared ignoring case: small and normal screens get the
           // compact category layout, and any other returned value gets the large one.
           String scrensize = DeviceInfo.getScreenSize(context);

           View categoryView;

                if (scrensize.equalsIgnoreCase("small") || scrensize.equalsIgnoreCase("normal")) {
                    categoryView = LayoutInflater.from(context).inflate(R.layout.home_category_view, parent, false);
                } else {
                    categoryView = LayoutInflater.from(context).inflate(R.layout.home_category_view_large, parent, false);
                }

         holder = new CategoryViewHolder(categoryView);
          break;
           // Reuses CategoryViewHolder, so this layout must define img_category, txt_category_name
           // and page_bg; page_bg carries the selected highlight set during binding.
           case "category_product":

               View categoryProductView = LayoutInflater.from(context).inflate(R.layout.home_category_product_view, parent, false);
               holder = new CategoryViewHolder(categoryProductView);
               break;
           case "productVariant":

              View variantView = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.product_variant_lay, parent, false);
              holder = new ProductVariantViewHolder(variantView);
              break;
           // List and grid share ProductListingViewHolder and the same bind case, so both layouts
           // must expose the same view ids; only the inflated layout differs.
           case "productListingList":

               View listItemView = LayoutInflater.from(parent.getContext())
                       .inflate(R.layout.view_productlist_item, parent, false);
               holder = new ProductListingViewHolder(listItemView);
               break;
           case "productListingGrid":

               View gridItemView = LayoutInflater.from(parent.getContext())
                       .inflate(R.layout.view_productgrid_item, parent, false);
               holder = new ProductListingViewHolder(gridItemView);
               break;
        }
        return holder;

    }

    /**
     * position is final because the click handlers capture it, so a handler reports the index its
     * row had when it was last bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (type){

            case "product":

                // Every image in this adapter is requested with the same 200dp square target,
                // converted to pixels by UIWidgets.dpToPx.
                final ProductMini product = (ProductMini) items.get(position);
                ProductViewHolder pHolder = (ProductViewHolder) holder;
            pHolder.productName.setText(product.getName());
            UIWidgets.loadImageCropInside(((Activity) context), product.getImageURL(), UIWidgets.dpToPx(context, 200), UIWidgets.dpToPx(context, 200), pHolder.productImage);

                pHolder.productName.setText(product.getName());
                pHolder.productPrice.setText(product.getPrice());
                // The original price is struck through next to the discounted price. The flag is
                // OR'ed into the existing paint flags so other flags on the view stay set.
                pHolder.productPrice.setPaintFlags(pHolder.productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                pHolder.productSpecialPrice.setText(product.getDiscounted_price());

                pHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen gets the tapped product's title and sku plus the whole
                        // items list. The cast below requires items to be an ArrayList of
                        // Parcelable elements.
                        ProductdetailFragment fragment = new ProductdetailFragment();
                        Bundle b = new Bundle();
                        b.putString("title", product.getName());
                        b.putString("sku", product.getSku());
                        b.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) items);
                        ((MainScreen) (context)).addFragment(fragment, b);
                    }
                });

                // Any value other than null or "0" shows the filled icon here. The listing rows
                // below show it only for "1".
                if (product.getInwishlist() != null && !product.getInwishlist().equalsIgnoreCase("0"))
                    pHolder.imgFav.setImageResource(R.drawable.fav_on);
                else
                    pHolder.imgFav.setImageResource(R.drawable.fav_off);

                pHolder.imgFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the tapped icon so markAsfav can switch its drawable once the
                        // server call succeeds.
                        markAsfav(product, (ImageView) view, position);
                    }
                });

                pHolder.addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToCart(product);
                    }
                });
                break;

            case "category":
                // Category tile: tapping opens ProductListingFrag for that category.
                final Category category = (Category) items.get(position);
                CategoryViewHolder ctHolder = (CategoryViewHolder) holder;
                ctHolder.catName.setText(category.getCatTitle());
                UIWidgets.loadImageCropInside(((Activity) context), category.getCategoryImage(), UIWidgets.dpToPx(context, 200), UIWidgets.dpToPx(context, 200), ctHolder.catImage);

                ctHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle b = new Bundle();
                        // The category travels as a Parcelable, together with a from value of
                        // catalog, in the same bundle given to addFragment.
                        b.putParcelable("category",category);
                        b.putString("from","catalog");
                        ProductListingFrag fragment = new ProductListingFrag();
                        ((MainScreen)(context)).addFragment(fragment,b);
                    }
                });
                break;

            case "category_product":
                final Category categoryWithProducts = (Category) items.get(position);
                UIWidgets.loadImageCropInside(((Activity) context), categoryWithProducts.getCategoryImage(), UIWidgets.dpToPx(context, 200), UIWidgets.dpToPx(context, 200), ((CategoryViewHolder) holder).catImage);
                ((CategoryViewHolder) holder).catName.setText(categoryWithProducts.getCatTitle());

                // Both branches set a colour because recycled rows keep their previous background:
                // selected gets white, others page_header_bg.
                if(categoryWithProducts.isSelected()){
                     ((CategoryViewHolder) holder).page_bg.setBackgroundColor(Color.WHITE);
                }else{
                     ((CategoryViewHolder) holder).page_bg.setBackgroundColor(ContextCompat.getColor(context,R.color.page_header_bg));
                }
                ((CategoryViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hands the position and the row's background view to the listener; this
                        // adapter never changes isSelected itself, so the listener must update the
                        // items and rebind.
                        onItemClickListener.onItemClicked(position,((CategoryViewHolder) holder).page_bg);
                    }
                });
                break;

            case "productVariant":

                // Variant thumbnail: after binding, the row is forced to an 80dp square through
                // new layout params, overriding the size from product_variant_lay.
                final ProductMini variantMini = (ProductMini) items.get(position);
                UIWidgets.loadImageCropInside(((Activity) context), variantMini.getImage(), UIWidgets.dpToPx(context, 200), UIWidgets.dpToPx(context, 200), ((ProductVariantViewHolder) holder).prodImage);
                ((ProductVariantViewHolder) holder).prodTitle.setText(variantMini.getName());
                ((ProductVariantViewHolder) holder).prodSKU.setText(variantMini.getSku());

                ((ProductVariantViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductdetailFragment fragment = new ProductdetailFragment();
                        Bundle b = new Bundle();
                        b.putString("title", variantMini.getName());
                        b.putString("sku", variantMini.getSku());
                        b.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) items);
                        ((MainScreen) (context)).addFragment(fragment, b);
                    }
                });

                ((ProductVariantViewHolder) holder).itemView.setLayoutParams(new RecyclerView.LayoutParams(UIWidgets.dpToPx(context,80),UIWidgets.dpToPx(context,80)));
                break;

            case "productListingList":
            case  "productListingGrid":
                // Description text is treated as HTML and rendered with Html.fromHtml; a null
                // value or the literal text null shows as an empty string.
                final ProductMini listedProduct = (ProductMini) items.get(position);
                UIWidgets.loadImageCropInside(((Activity) context),listedProduct.getImage(),UIWidgets.dpToPx(context,200),UIWidgets.dpToPx(context,200),((ProductListingViewHolder)holder).prod_image);
                // Listing rows show the filled icon only for "1", the same test markAsfav uses to
                // decide between removing and adding.
                if(listedProduct.getInwishlist() != null && listedProduct.getInwishlist().equalsIgnoreCase("1")){
                   ((ProductListingViewHolder)holder).img_fav.
                           setImageResource(R.drawable.fav_on);
                }
                else{
                    ((ProductListingViewHolder)holder).img_fav.
                            setImageResource(R.drawable.fav_off);
                }
                ((ProductListingViewHolder)holder).prod_desp.setText(((listedProduct.getShort_description() != null && !listedProduct.getShort_description().equalsIgnoreCase("null"))?
                        Html.fromHtml(listedProduct.getShort_description()) : ""));
                ((ProductListingViewHolder)holder).prod_title.setText(listedProduct.getName());
                ((ProductListingViewHolder)holder).effective_price.setText(listedProduct.getDiscounted_price());
                ((ProductListingViewHolder)holder).prod_price.setText(listedProduct.getPrice());
                ((ProductListingViewHolder)holder).prod_price.setPaintFlags(((ProductListingViewHolder)holder).prod_price.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
                ((ProductListingViewHolder)holder).review.setText("[" + listedProduct.getReview() + "]");
                // The review count is shown in square brackets, e.g. 12 becomes [12]. The rating
                // must be an integer string: "4" gives 4 stars, while "4.5", empty or null makes
                // parseInt throw and the bar is reset to 0, which also clears a value left by a
                // recycled row.
                try{
                    int ratings = Integer.parseInt(listedProduct.getRating());
                    ((ProductListingViewHolder)holder).rating_bar.setRating(ratings);
                }catch (Exception e){
                    e.printStackTrace();
                    ((ProductListingViewHolder)holder).rating_bar.setRating(0);
                }

                ((ProductListingViewHolder)holder).btnAddtoCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds one unit of this product, or shows the login dialog when no
                        // customer is signed in.
                        addToCart(listedProduct);
                    }
                });

                ((ProductListingViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductdetailFragment fragment = new ProductdetailFragment();
                        Bundle b = new Bundle();
                        b.putString("title", listedProduct.getName());
                        b.putString("sku", listedProduct.getSku());
                        b.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) items);
                        ((MainScreen) (context)).addFragment(fragment, b);
                    }
                });

                ((ProductListingViewHolder) holder).img_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        markAsfav(listedProduct, (ImageView) view,position);
                    }
                });

                break;

        }

    }

    /**
     * Read straight from items, so the caller must notify the adapter after changing the list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position itself is returned as the id, so an id follows the slot rather than the item in
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the home product card views once when the holder is created, so binding does not
     * search the layout again.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView productSpecialPrice;
        ImageView imgFav;
        TextView addToCart;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.image_product);
            productName = (TextView) itemView.findViewById(R.id.txt_product_name);
            productPrice = (TextView) itemView.findViewById(R.id.txt_product_price);
            productSpecialPrice = (TextView) itemView.findViewById(R.id.txt_product_special_price);
            imgFav = (ImageView)itemView.findViewById(R.id.img_fav);
            addToCart = (TextView)itemView.findViewById(R.id.txt_add_to_cart);
        }
    }

    /**
     * Shared by the category and category_product styles; page_bg is only used by category_product
     * for the selected background.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView catImage;
        TextView catName;
        public LinearLayout page_bg;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            catImage = (ImageView) itemView.findViewById(R.id.img_category);
            catName = (TextView) itemView.findViewById(R.id.txt_category_name);
            page_bg = (LinearLayout)itemView.findViewById(R.id.page_bg);

        }
    }

    /**
     * Its public itemView field hides the one inherited from RecyclerView.ViewHolder; both refer
     * to the same view, since the constructor passes it to super and also stores it here.
     */
    class ProductVariantViewHolder extends RecyclerView.ViewHolder{
        public ImageView prodImage;
        public TextView prodTitle,prodSKU;
        public View itemView;
        public ProductVariantViewHolder(View itemView) {
            super(itemView);
            prodImage = (ImageView) itemView.findViewById(R.id.prodImage);
            prodTitle = (TextView)itemView.findViewById(R.id.prodTitle);
            prodSKU = (TextView)itemView.findViewById(R.id.prodSKU);
            this.itemView = itemView;
        }
    }

    /**
     * Serves both the list and grid listing layouts, which must both contain every id looked up
     * below.
     */
    class ProductListingViewHolder extends RecyclerView.ViewHolder{
        public ImageView prod_image;
        public ImageView img_fav;
        public TextView prod_desp,prod_title,effective_price,prod_price,review;
        public RatingBar rating_bar;
        public Button btnAddtoCart;
        public ProductListingViewHolder(View itemView) {
            super(itemView);
            prod_image = (ImageView)itemView.findViewById(R.id.prod_image);
            img_fav = (ImageView)itemView.findViewById(R.id.img_fav);
            prod_desp = (TextView)itemView.findViewById(R.id.prod_desp);
            prod_title = (TextView)itemView.findViewById(R.id.prod_title);
            effective_price = (TextView)itemView.findViewById(R.id.effective_price);
            prod_price = (TextView)itemView.findViewById(R.id.prod_price);
            review = (TextView)itemView.findViewById(R.id.review);
            rating_bar = (RatingBar)itemView.findViewById(R.id.rating_bar);
            btnAddtoCart = (Button)itemView.findViewById(R.id.btnAddCart);
        }
    }

    /**
     * Adds the sku to the wishlist when isAdded is true and removes it otherwise, reporting the
     * server result in an InfoDialog; unlike markAsfav it changes no icon, item flag or Constants
     * state.
     */
    private void AddRemoveWishList(boolean isAdded, String sku) {
        if (isAdded) {
            // A JSONException thrown by the Services call itself is only logged, so in that case
            // the user sees no dialog.
            try {
                new Services().addToWishlist(context, sku, new ResultCallback() {
                    @Override
                    public void success(Object obj) {
                        new InfoDialog(context, "Success", context.getString(R.string.added_wishlist), true, new Callback() {
                            @Override
                            public void result(Object obj) {
                            }
                        }).show();
                    }

                    @Override
                    public void fail(ErrorCodes errCode, String errMessage) {
                        new InfoDialog(context, "Error", errMessage, true, new Callback() {
                            @Override
                            public void result(Object obj) {
                            }
                        }).show();
                    }
                });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else {
            try {
                new Services().removefromWishlist(context, sku, new ResultCallback() {
                    @Override
                    public void success(Object obj) {
                        new InfoDialog(context, "Success", context.getString(R.string.remove_wishlist), true, new Callback() {
                            @Override
                            public void result(Object obj) {
                            }
                        }).show();
                    }

                    @Override
                    public void fail(ErrorCodes errCode, String errMessage) {
                        new InfoDialog(context, "Error", errMessage, true, new Callback() {
                            @Override
                            public void result(Object obj) {
                            }
                        }).show();
                    }
                });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Only a signed-in customer, meaning Constants.customer is set and its id is non-empty,
     * reaches the service; otherwise the login dialog opens and nothing is sent.
     */
    private void addToCart(final ProductMini item) {
        if (Constants.customer != null && !Constants.customer.getCustomer_id().isEmpty()) {
            List<ProductMini> productMinis = new ArrayList<ProductMini>();
            // Quantity is fixed at 1 and written onto the item itself, so the ProductMini in the
            // adapter's list keeps qty "1" afterwards.
            item.setQty("1");
            productMinis.add(item);
            try {
                // addCart takes a list, so the single item is wrapped in a one-element list.
                new Services().addCart(context, productMinis, new ResultCallback() {
                    @Override
                    public void success(Object obj) {
                        new InfoDialog(context, "Success", context.getString(R.string.item_added), true, new Callback() {
                            @Override
                            public void result(Object obj) {
                            }
                        }).show();
                        // The cart counter is refreshed only after the server confirms the add; on
                        // failure it is left as it was.
                        UIWidgets.refreshCounter(context);


                    }

                    @Override
                    public void fail(ErrorCodes errCode, String errMessage) {
                        new InfoDialog(context, "Error", errMessage, true, new Callback() {
                            @Override
                            public void result(Object obj) {
                            }
                        }).show();
                    }
                });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else {

            UIWidgets.ShowLoginDialog(context);
        }
    }

    /**
     * Toggles the wishlist state from the item's own flag: "1" means remove, and any other value,
     * null included, means add.
     */
    private void markAsfav(final ProductMini productMini, final ImageView product_isFav, final  int position) {
        if (Constants.customer != null && !Constants.customer.getCustomer_id().isEmpty()) {
            try {
                if (productMini.getInwishlist() != null && productMini.getInwishlist().equalsIgnoreCase("1")) {
                    new Services().removefromWishlist(context, productMini.getSku(), new ResultCallback() {
                        @Override
                        public void success(Object obj) {
                            new InfoDialog(context, "Info", context.getString(R.string.remove_wishlist), true, new Callback() {
                                @Override
                                public void result(Object obj) {
                                }
                            }).show();
                            // Icon, item flag and the favouriteProducts map keyed by product id
                            // are updated only inside success, so a failed call leaves the row
                            // showing its old state.
                            product_isFav.setImageResource(R.drawable.fav_off);
                            productMini.setInwishlist("0");
                            Constants.favouriteProducts.put(productMini.getId(), false);
                            // Only removal notifies the listener, passing the row position with
                            // null for the other two arguments; adding notifies no one.
                            if(onItemClickListener != null){
                                onItemClickListener.onItemClicked(null,position,null);
                            }
                        }

                        @Override
                        public void fail(ErrorCodes errCode, String errMessage) {
                            new InfoDialog(context, "Error", errMessage, true, new Callback() {
                                @Override
                                public void result(Object obj) {
                                }
                            }).show();
                        }
                    });
                } else {
                    new Services().addToWishlist(context, productMini.getSku(), new ResultCallback() {
                        @Override
                        public void success(Object obj) {
                            new InfoDialog(context, "Info", context.getString(R.string.added_wishlist), true, new Callback() {
                                @Override
                                public void result(Object obj) {
                                }
                            }).show();
                            // Mirrors the removal branch: the icon, the item flag "1" and the map
                            // entry true are set together once the server accepts the add.
                            product_isFav.setImageResource(R.drawable.fav_on);
                            productMini.setInwishlist("1");
                            Constants.favouriteProducts.put(productMini.getId(), true);
                        }

                        @Override
                        public void fail(ErrorCodes errCode, String errMessage) {
                            new InfoDialog(context, "Error", errMessage, true, new Callback() {
                                @Override
                                public void result(Object obj) {
                                }
                            }).show();
                        }
                    });
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }

        } else {
            // Same signed-in test as addToCart: without a customer id no wishlist request is made.
            UIWidgets.ShowLoginDialog(context);
        }
    }

}
