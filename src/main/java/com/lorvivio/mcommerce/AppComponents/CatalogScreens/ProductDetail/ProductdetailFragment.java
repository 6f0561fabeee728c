/*
 * Shows one product's detail screen: the SKU, title and a product list arrive as fragment
 * arguments, the detail is fetched through Services, and designLay fills the views once it
 * arrives, with a retry panel shown when there is no connection or the fetch fails. Clicks all go
 * to one onClick switch, which sends the cart, buy-now, wishlist, pincode check, video, manual
 * download, share, review and zoom actions onward. Everything except the quantity buttons waits
 * for productDetail to be non-null. Sharing chains a Picasso load of the first image, a background
 * PNG save and a send intent. Opening augmented reality registers the fragment on the library's
 * static bus, where it answers variant requests until onDestroy unregisters it.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductDetail;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivio.mcommerce.AppComponents.BuyNow.mCommerceBuyNow;
import com.lorvivio.mcommerce.AppComponents.Cart.mCommerceCart;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.Adapter.RecycleViewAdapter;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductDetail;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductProperty;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.test.callapsablelayout.CollapsableView;
import com.test.gallerywithlist.GalleryWithList;
import com.dorvatec.arlib.ARActivity;
import com.dorvatec.arlib.BusEvents.Request;
import com.dorvatec.arlib.BusEvents.Response;
import com.dorvatec.arlib.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements OnClickListener itself, so every widget bound in initCategoryView shares the single
 * dispatch in onClick, keyed by view id.
 */
public class ProductdetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout. Every findViewById in initCategoryView runs against it, so
     * onCreateView must set it before that method runs.
     */
    private View v;
    /**
     * Null until the first successful fetch in callService; onClick and share check it before
     * reading product data.
     */
    private ProductDetail productDetail;
    /**
     * Product key taken from the arguments and sent with the detail request.
     */
    private String sku;
    private Button btnAddCart;
    private RatingBar product_ratings;
    private TextView product_title;
    private TextView product_sku;
    private Button btnVideo;
    private Button btnshare;
    private Button btnDownload;
    private TextView txtqty;
    private Button btnBuyNow;
    /**
     * Set after the first successful add-to-cart; from then on the cart button opens the cart
     * screen instead of adding again. It is never reset, so it lasts as long as this fragment
     * instance.
     */
    private boolean isAddedToCart = false;
    private Button btnAugReality;
    private String title;
    private TextView product_subtitle;
    private TextView product_special_price;
    private TextView prod_price;
    private LinearLayout imagesContainer;
    private LinearLayout propertyContainer;
    private LinearLayout variantContainer;
    private TextView product_reviews;
    /**
     * Kept from onCreateView so that AddManufactureLay can still inflate rows later, when the
     * fetch returns.
     */
    private LayoutInflater inflater;
    private TextView btnDecQty;
    private TextView btnIncQty;
    private Context context;
    private ImageButton product_isFav;
    private ImageButton zoom_image;
    private TextView pincode_servicablity;
    private TextView txtpayback_points;
    private LinearLayout ratingLay;
    private Button btn_pincode;
    private EditText cart_pincode;
    /**
     * Built in designLay; the zoom button reads its selected image.
     */
    private GalleryWithList galleryWithList;
    private RecycleViewAdapter<ProductMini> adapter;
    /**
     * Created only when the product has variants.
     */
    private RecyclerView relatedProducts;
    /**
     * Listing the caller passed in, replaced in onCreate by the arguments' list; startAugReality
     * walks it to build the AR item list.
     */
    private List<ProductMini> products = new ArrayList<>();
    /**
     * Dialog for the image download in share. The Picasso target's onPrepareLoad shows it, and
     * both load outcomes dismiss it.
     */
    private ProgressDialog progressDialog;
    private TextView productSaving;
    private TextView productAvailability;
    private LinearLayout manufactureLay;
    /**
     * Retry panel that UIWidgets.showNetworkView reveals when loading fails.
     */
    private LinearLayout networkView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle. The products list is only read later, by startAugReality.
        sku = getArguments().getString("sku");
        title = getArguments().getString("title");
        products = getArguments().getParcelableArrayList("products");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        v = inflater.inflate(R.layout.frag_product_detail, null);
        networkView = (LinearLayout) v.findViewById(R.id.view_network_issue);
        // Views and listeners are bound before the fetch, so the screen responds while the request
        // is in flight, though onClick lets only the quantity buttons act until data arrives.
        initCategoryView();
        callService();
        return v;
    }

    /**
     * Fetches the detail for sku and, on success, rebinds the views and fills them. Both the
     * offline branch and the fail branch show the retry panel, whose callback just calls this
     * method again, so a retry repeats the whole sequence, including the connectivity check.
     */
    private void callService() {
        if (DeviceInfo.isInternetAvailable(getActivity())) {
            try {
                new Services().getProductDetail(getActivity(), sku, new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        // A result of any other type is ignored and the screen stays unfilled.
                        if (result instanceof ProductDetail) {
                            productDetail = (ProductDetail) result;
                            // initCategoryView runs again here before designLay; it re-finds the
                            // same views in v and re-sets the same listeners.
                            initCategoryView();
                            designLay();
                        }
                    }

                    @Override
                    public void fail(ErrorCodes code, String msg) {
                        UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, msg, new Callback() {

                            @Override
                            public void result(Object o) {
                                callService();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // A JSONException raised while building the request is only logged; no retry panel
                // appears in that case.
                e.printStackTrace();
            }
        } else {
            UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, getString(R.string.network_issue), new Callback() {
                @Override
                public void result(Object o) {
                    callService();
                }
            });
        }
    }

    /**
     * Looks up every widget in the root view and points its clicks at this fragment. It reads no
     * product data, so it can run before productDetail exists.
     */
    private void initCategoryView() {
        productAvailability = (TextView) v.findViewById(R.id.pincode_servicablity_availablity);
        btn_pincode = (Button) v.findViewById(R.id.btn_pincode);
        btnAugReality = (Button) v.findViewById(R.id.btnAugReality);
        btnVideo = (Button) v.findViewById(R.id.btnVideo);
        btnshare = (Button) v.findViewById(R.id.btnshare);
        btnDownload = (Button) v.findViewById(R.id.btnDownload);
        btnAddCart = (Button) v.findViewById(R.id.btnAddCart);
        btnBuyNow = (Button) v.findViewById(R.id.btnBuyNow);
        product_ratings = (RatingBar) v.findViewById(R.id.product_ratings);
        cart_pincode = (EditText) v.findViewById(R.id.cart_pincode);
        product_isFav = (ImageButton) v.findViewById(R.id.product_isFav);
        zoom_image = (ImageButton) v.findViewById(R.id.zoom_image);
        imagesContainer = (LinearLayout) v.findViewById(R.id.imagesContainer);
        propertyContainer = (LinearLayout) v.findViewById(R.id.propertyContainer);
        variantContainer = (LinearLayout) v.findViewById(R.id.variantContainer);
        ratingLay = (LinearLayout) v.findViewById(R.id.ratingLay);
        manufactureLay = (LinearLayout) v.findViewById(R.id.manufactureLay);
        product_title = (TextView) v.findViewById(R.id.product_title);
        product_sku = (TextView) v.findViewById(R.id.product_sku);
        product_subtitle = (TextView) v.findViewById(R.id.product_subtitle);
        product_special_price = (TextView) v.findViewById(R.id.product_special_price);
        prod_price = (TextView) v.findViewById(R.id.prod_price);
        productSaving = (TextView) v.findViewById(R.id.prod_price_saving);
        product_reviews = (TextView) v.findViewById(R.id.product_reviews);
        pincode_servicablity = (TextView) v.findViewById(R.id.pincode_servicablity);
        txtpayback_points = (TextView) v.findViewById(R.id.txtpayback_points);
        btnDecQty = (TextView) v.findViewById(R.id.btndec_qty);
        btnIncQty = (TextView) v.findViewById(R.id.btninc_qty);
        txtqty = (TextView) v.findViewById(R.id.txtQty);

        btnDecQty.setOnClickListener(this);
        btnIncQty.setOnClickListener(this);
        btn_pincode.setOnClickListener(this);
        btnAugReality.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnshare.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        product_isFav.setOnClickListener(this);
        zoom_image.setOnClickListener(this);
        btnAddCart.setOnClickListener(this);
        btnBuyNow.setOnClickListener(this);
        ratingLay.setOnClickListener(this);
    }

    /**
     * Copies productDetail into the views. It needs productDetail to be non-null, and getImage,
     * getProperties and getVariants to return non-null collections, because they are iterated or
     * sized without checks.
     */
    private void designLay() {
        try {
            // The rating arrives as text. For example "4.5" gives 4.5 stars, while null or "abc"
            // throws, and the catch falls back to 0.
            float rating = Float.parseFloat(productDetail.getRating());
            product_ratings.setRating(rating);
        } catch (Exception ex) {
            ex.printStackTrace();
            product_ratings.setRating(0f);
        }

        // Only the string "1", in any case, counts as in the wishlist; null, "0" or anything else
        // shows the empty heart.
        if (productDetail.getInwishlist() != null && productDetail.getInwishlist().equalsIgnoreCase("1")) {
            product_isFav.setImageResource(R.drawable.fav_on);
        } else {
            product_isFav.setImageResource(R.drawable.fav_off);
        }

        // A null, empty or "0" video link hides the button. Any other value is later handed to
        // ACTION_VIEW as a URI.
        if (productDetail.getYoutube() == null || productDetail.getYoutube().isEmpty() || productDetail.getYoutube().equalsIgnoreCase("0")) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);
        }
        // Hidden up front; the HEAD check in IsURLExists reveals it through handler only when the
        // manual URL answers 200.
        btnDownload.setVisibility(View.GONE);
        if (productDetail.getProductMannual() != null && !productDetail.getProductMannual().isEmpty()) {
            new IsURLExists().execute(productDetail.getProductMannual());
        } else {
            btnDownload.setVisibility(View.GONE);
        }

        product_title.setText(productDetail.getName());
        product_sku.setText(productDetail.getSku());
        // A literal "null" string from the server is treated like a missing description.
        product_subtitle.setText(productDetail.getDescription() == null || productDetail.getDescription().equalsIgnoreCase("null") ? "" : productDetail.getDescription());
        // Strikes through the list price, which is shown beside the discounted price set on the
        // next line.
        prod_price.setPaintFlags(prod_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        product_special_price.setText(productDetail.getDiscounted_price());
        productSaving.setText("Your Savings: " + productDetail.getPriceSaving());
        pincode_servicablity.setText(productDetail.getShippingCharges());
        prod_price.setText(productDetail.getPrice());
        product_reviews.setText("Reviews [ " + productDetail.getReview() + " ]");

        //add Gallery with List
        galleryWithList = new GalleryWithList(getActivity(), productDetail.getImage(), "", ContextCompat.getColor(getActivity(), R.color.theme_color), ContextCompat.getColor(getActivity(), R.color.textcolor), UIWidgets.dpToPx(getActivity(), 200), R.drawable.camera_gry, R.drawable.camera_gry, UIWidgets.dpToPx(getActivity(), 10));
        // dpToPx converts the 250dp slot height into pixels for the current screen density.
        imagesContainer.addView(galleryWithList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(), 250)));

        // Each property with at least one item becomes a collapsible section whose body is a
        // ProductPropertySubView. Properties with no items add nothing.
        for (ProductProperty property : productDetail.getProperties()) {
            if (property.getProductPropertyItems().size() > 0) {
                CollapsableView collapsablePropery = new CollapsableView(getActivity(),
                        property.getKey(), ContextCompat.getColor(getActivity(), R.color.line_color),
                        ContextCompat.getColor(getActivity(), R.color.heading_textcolor),
                        ContextCompat.getDrawable(getActivity(), R.drawable.arrow_minus),
                        ContextCompat.getDrawable(getActivity(), R.drawable.arrow_plus));
                collapsablePropery.getContainerLay().addView(new ProductPropertySubView(getActivity(), property), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                propertyContainer.addView(collapsablePropery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        // Variants go into a horizontal RecyclerView with 5-unit item spacing. With no variants
        // the whole container is hidden.
        if (productDetail.getVariants().size() > 0) {
            relatedProducts = new RecyclerView(getActivity());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            adapter = new RecycleViewAdapter<ProductMini>(getActivity(), productDetail.getVariants(), "productVariant");
            relatedProducts.setLayoutManager(linearLayoutManager);
            relatedProducts.setAdapter(adapter);
            relatedProducts.addItemDecoration(new UIWidgets.HorizontalSpaceItemDecoration(5));

            variantContainer.addView(relatedProducts);
            variantContainer.setVisibility(View.VISIBLE);
        } else {
            variantContainer.setVisibility(View.GONE);
        }

        // The container is cleared first, so the server's entries replace whatever the layout
        // held. One key/value row is added per map entry, in the map's iteration order. A null or
        // empty map leaves the layout as inflated.
        if (productDetail.getGovt_directive() != null && productDetail.getGovt_directive().size() > 0) {
            manufactureLay.removeAllViews();
            for (Map.Entry<String, String> entry : productDetail.getGovt_directive().entrySet()) {
                manufactureLay.addView(AddManufactureLay(entry.getKey(), entry.getValue()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Inflates one key/value row for the manufacture section. It relies on inflater, which
     * onCreateView stores.
     */
    private View AddManufactureLay(String key, String value) {
        View v = inflater.inflate(R.layout.manufacture_view, null);
        TextView keyLabel = (TextView) v.findViewById(R.id.key);
        TextView valueLabel = (TextView) v.findViewById(R.id.value);

        keyLabel.setText(key);
        valueLabel.setText(value);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Until the detail has loaded only the quantity buttons act; the others need it.
        if (productDetail == null && v != btnDecQty && v != btnIncQty) return;
        switch (v.getId()) {
            case R.id.btndec_qty:
                // The quantity text must parse as an integer, and the floor is 1: "3" becomes "2",
                // while "1" is written back unchanged.
                int qty = Integer.parseInt(txtqty.getText().toString());
                if (qty > 1) {
                    qty--;
                }
                txtqty.setText(String.valueOf(qty));
                break;
            case R.id.btninc_qty:
                int qtyi = Integer.parseInt(txtqty.getText().toString());
                // Caps the quantity at 99: "98" becomes "99", and "99" is written back unchanged.
                if (qtyi < 99) {
                    qtyi++;
                }
                txtqty.setText(String.valueOf(qtyi));
                break;
            case R.id.btn_pincode:
                checkAvaibility();
                break;
            case R.id.btnAugReality:
                // Without camera permission the tap only requests it, with request code 200, and
                // AR does not open on that tap. With permission, AR starts at once.
                int hasCameraPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 200);
                } else {
                    startAugReality();
                }
                break;
            case R.id.btnVideo:
                try {
                    // Any failure to launch, such as no app able to handle the link, is caught and
                    // logged, so the tap does nothing.
                    Intent videoLauncher = new Intent(Intent.ACTION_VIEW);
                    videoLauncher.setData(Uri.parse(productDetail.getYoutube()));
                    // An extra that only the receiving app interprets; apps that don't know it
                    // ignore it.
                    videoLauncher.putExtra("force_fullscreen", true);
                    videoLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(videoLauncher);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btnDownload:
                try {
                    // Opens the manual URL in whatever app handles it; a launch failure is only
                    // logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(productDetail.getProductMannual()));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btnshare:
                share();
                break;
            case R.id.product_isFav:
                markAsfav();
                break;
            case R.id.btnAddCart:
                addToCart();
                break;
            case R.id.btnBuyNow:
                buynow();
                break;
            case R.id.ratingLay:
                // The review screen gets sku, name and discounted price. It is added through the
                // host activity, which must be a MainScreen for the cast to succeed.
                Bundle bundle = new Bundle();
                bundle.putString("sku", productDetail.getSku());
                bundle.putString("title", productDetail.getName());
                bundle.putString("price", productDetail.getDiscounted_price());
                ((MainScreen) getActivity()).addFragment(new Rating_ReviewFragment(), bundle);
                break;
            case R.id.zoom_image:
                // The full-screen view opens only when the gallery has a selected image, and it
                // receives that image's URL.
                if (galleryWithList.getSelectedImage() != null) {
                    Intent fullscreen = new Intent(getActivity(), FullScreenImageActivity.class);
                    fullscreen.putExtra("url", galleryWithList.getSelectedImage().getImage());
                    startActivity(fullscreen);
                }
                break;
        }
    }

    /**
     * Receives the result of IsURLExists: what 1 shows the download button, and any other value
     * hides it. The no-argument constructor binds it to the looper of the thread that creates the
     * fragment, so the view change runs there and not on the background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                btnDownload.setVisibility(View.VISIBLE);
            } else {
                btnDownload.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starts the share chain: Picasso loads the first product image into target, which saves the
     * image and then shares it. With no images nothing is loaded, and the dialog is never shown.
     */
    private void share() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (productDetail != null && productDetail.getImage().size() > 0) {
            Picasso.with(getActivity()).load(productDetail.getImage().get(0).getImage()).into(target);
        }
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the image arrives. onPrepareLoad shows the dialog that share
     * prepared, and both outcomes dismiss it.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            progressDialog.dismiss();
            // A loaded bitmap is written to storage with an empty file name, so it gets a
            // timestamp name. The resulting File is then passed to shareImage.
            if (bitmap != null) {
                saveBitmap(bitmap, "", new Callback() {
                    @Override
                    public void result(Object o) {
                        shareImage((File) o);
                    }
                });
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            progressDialog.dismiss();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            progressDialog.show();
        }
    };

    /**
     * Runs SaveImage on the bitmap. The File it produces is forwarded to callback after the
     * background write finishes and the media scan has been requested.
     */
    private void saveBitmap(Bitmap bitmap, String fileName, final Callback callback) {
        SaveImage imageSaver = new SaveImage(new Callback() {
            @Override
            public void result(Object o) {
                callback.result(o);
            }
        }, fileName);
        imageSaver.execute(bitmap);
    }

    /**
     * Shares through a content URI from FileProvider. The authority string must match a provider
     * declared for the app, and the file must sit under one of that provider's configured paths. A
     * null file gives an error toast instead.
     */
    private void shareImage(File imgpath) {
        if (imgpath != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpg");
            Uri screenshotUri = FileProvider.getUriForFile(getActivity(), "com.lorvivio.mcommerce.provider", imgpath);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.putExtra(Intent.EXTRA_TITLE, productDetail.getName());
            // The text is the description plus the offer price, for example "Oak table, Offer
            // Price : 499".
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, productDetail.getDescription() + ", Offer Price : " + productDetail.getDiscounted_price());
            startActivity(Intent.createChooser(sharingIntent, "Share Product..."));
        } else {
            Toast.makeText(getActivity(), "Error Occured, while sharing", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a logged-in customer with a non-empty id; otherwise the login dialog opens. qty is put
     * as the TextView's CharSequence, not as a String or an int, so the receiving screen must read
     * it as a CharSequence.
     */
    private void buynow() {
        if (Constants.customer != null && !Constants.customer.getCustomer_id().isEmpty()) {
            Intent intent = new Intent(getActivity(), mCommerceBuyNow.class);
            intent.putExtra("qty", txtqty.getText());
            intent.putExtra("product", ProductMini.build(productDetail));
            startActivity(intent);
        } else {
            UIWidgets.ShowLoginDialog(getActivity());
        }
    }

    /**
     * Adds the shown quantity of this product to the cart once. After a success the button opens
     * the cart instead. It uses the same login check as buynow.
     */
    private void addToCart() {
        if (Constants.customer != null && !Constants.customer.getCustomer_id().isEmpty()) {
            if (!isAddedToCart) {
                List<ProductMini> items = new ArrayList<>();
                ProductMini item = new ProductMini();
                item.setSku(productDetail.getSku()).setId(productDetail.getId()).setName(productDetail.getName());
                int qty = 1;
                // A non-numeric quantity falls back to 1; for example, empty text sends qty "1".
                try {
                    qty = Integer.parseInt(txtqty.getText().toString());
                    item.setQty(String.valueOf(qty));
                } catch (Exception ex) {
                    item.setQty(String.valueOf(qty));
                }
                items.add(item);
                try {
                    new Services().addCart(getActivity(), items, new ResultCallback() {
                        @Override
                        public void success(Object result) {
                            // Set only on success, so after a failed attempt another tap tries
                            // again.
                            isAddedToCart = true;
                            new InfoDialog(getActivity(), "Success", getString(R.string.item_added), true, new Callback() {
                                @Override
                                public void result(Object o) {
                                    //dismiss
                                }
                            }).show();
                            ((MainScreen) getActivity()).getCounters();
                        }

                        @Override
                        public void fail(ErrorCodes code, String msg) {
                            new InfoDialog(getActivity(), "Error", msg, true, new Callback() {
                                @Override
                                public void result(Object o) {
                                    //dismiss
                                }
                            }).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(new Intent(getActivity(), mCommerceCart.class));
            }
        } else {
            UIWidgets.ShowLoginDialog(getActivity());
        }
    }

    /**
     * Toggles the wishlist state based on productDetail's flag: any value other than "1" adds, and
     * "1" removes. Each success updates the icon, the flag on productDetail and the shared
     * Constants.favouriteProducts map keyed by product id, so the next tap goes the other way. A
     * failure changes nothing and only shows the message.
     */
    private void markAsfav() {
        if (Constants.customer != null && !Constants.customer.getCustomer_id().isEmpty()) {
            try {
                if (productDetail.getInwishlist() == null || !productDetail.getInwishlist().equalsIgnoreCase("1")) {
                    new Services().addToWishlist(getActivity(), productDetail.getSku(), new ResultCallback() {
                        @Override
                        public void success(Object result) {
                            new InfoDialog(getActivity(), "Info", getString(R.string.added_wishlist), true, new Callback() {
                                @Override
                                public void result(Object o) {
                                    //dismiss
                                }
                            }).show();
                            product_isFav.setImageResource(R.drawable.fav_on);
                            productDetail.setInwishlist("1");
                            Constants.favouriteProducts.put(productDetail.getId(), true);
                        }

                        @Override
                        public void fail(ErrorCodes code, String msg) {
                            new InfoDialog(getActivity(), "Error", msg, true, new Callback() {
                                @Override
                                public void result(Object o) {
                                    //dismiss
                                }
                            }).show();
                        }
                    });
                } else {
                    new Services().removefromWishlist(getActivity(), productDetail.getSku(), new ResultCallback() {
                        @Override
                        public void success(Object result) {
                            new InfoDialog(getActivity(), "Info", getString(R.string.remove_wishlist), true, new Callback() {
                                @Override
                                public void result(Object o) {
                                    //dismiss
                                }
                            }).show();
                            product_isFav.setImageResource(R.drawable.fav_off);
                            productDetail.setInwishlist("0");
                            Constants.favouriteProducts.put(productDetail.getId(), false);
                        }

                        @Override
                        public void fail(ErrorCodes code, String msg) {
                            new InfoDialog(getActivity(), "Error", msg, true, new Callback() {
                                @Override
                                public void result(Object o) {
                                    //dismiss
                                }
                            }).show();
                        }
                    });
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            UIWidgets.ShowLoginDialog(getActivity());
        }
    }

    /**
     * Checks delivery to the typed pincode for this SKU, name and quantity; an empty pincode makes
     * no request. On success the result's toString() is shown as it is. A failure shows the error,
     * then clears the line.
     */
    private void checkAvaibility() {
        if (!cart_pincode.getText().toString().isEmpty()) {
            try {
                new Services().check_product_detail_servicability(getActivity(), cart_pincode.getText().toString(), productDetail.getSku(), productDetail.getName(), txtqty.getText().toString(), new ResultCallback() {
                    @Override
                    public void success(Object result) {

                        //show result here
                        productAvailability.setText(result.toString());
                    }

                    @Override
                    public void fail(ErrorCodes code, String msg) {
                        new InfoDialog(getActivity(), "Error", msg, true, new Callback() {
                            @Override
                            public void result(Object o) {
                                //dismiss
                            }
                        }).show();
                        productAvailability.setText("");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the products list from the arguments into AR items. The item whose id matches this
     * product, ignoring case, is marked selected and gets this product's variants attached.
     * Example: products A, B, C with this product B gives position 1. With no match, position
     * stays 0 and no item is selected.
     */
    private void startAugReality() {
        int selectedPosition = 0;
        ArrayList<Item> items = new ArrayList<>();
        for (ProductMini product : products) {
            ArrayList<Item> variants;
            Item item = new Item(product.getId(), product.getName(), product.getImage(), product.getSku());
            if (productDetail.getId().equalsIgnoreCase(product.getId())) {
                selectedPosition = products.indexOf(product);
                variants = new ArrayList<>();
                for (ProductMini variant : productDetail.getVariants()) {
                    variants.add(new Item(variant.getId(), variant.getName(), variant.getImage(), variant.getSku()));
                }
                item.setVariants(variants);
                item.setSelected(true);
            }
            items.add(item);
        }
        Intent arIntent = new Intent(getActivity(), ARActivity.class);
        arIntent.putParcelableArrayListExtra("items", items);
        arIntent.putExtra("position", selectedPosition);
        arIntent.putExtra("variantSupported", true);
        //output path inside the application folder
        arIntent.putExtra("output_path", Environment.getExternalStorageDirectory() + "/" + getActivity().getResources().getString(R.string.app_name));
        startActivity(arIntent);
        try {
            // Registers after launching so that getMessage can answer the AR screen's variant
            // requests. An exception here, such as from registering twice, is ignored.
            ARActivity.bus.register(this);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Leaves the library's bus once the screen is gone. A screen that never opened AR is
            // not on it, and that error is ignored.
            ARActivity.bus.unregister(this);
        } catch (Exception ex) {
        }
    }

    //handle request from lib app.
    @Subscribe
    public void getMessage(Request request) {
        // A null request is ignored. Otherwise the requested item's variants are fetched and
        // posted back.
        if (request != null) {
            try {
                getVariants(request.getItem());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads variants keyed by item.getUdf() and posts the item back in a Response. The fail branch
     * also posts, with an empty variant list, so a failed request still gets a reply. A success
     * whose result is not a List posts nothing.
     */
    private void getVariants(final Item item) throws JSONException {
        new Services().getProductVariants(getActivity(), item.getUdf(), new ResultCallback() {
            @Override
            public void success(Object result) {
                if (result instanceof List) {
                    ArrayList<Item> variants = new ArrayList<>();
                    // The cast is unchecked, so the list's elements are assumed to be ProductMini.
                    for (ProductMini variant : (List<ProductMini>) result) {
                        variants.add(new Item(variant.getId(), variant.getName(), variant.getImage(), variant.getSku()));
                    }
                    item.setVariants(variants);
                    if (ARActivity.bus != null) {
                        ARActivity.bus.post(new Response(item));
                    }
                }
            }

            @Override
            public void fail(ErrorCodes code, String msg) {
                item.setVariants(new ArrayList<Item>());
                if (ARActivity.bus != null) {
                    ARActivity.bus.post(new Response(item));
                }
            }
        });
    }

    /**
     * Probes the manual URL with a HEAD request and reports to handler. Redirects are not
     * followed, so only a direct 200 shows the button; a 301 or 302, any other code, or any
     * exception hides it. setFollowRedirects is static and changes the default for every
     * HttpURLConnection created afterwards in the process.
     */
    class IsURLExists extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
                con.setRequestMethod("HEAD");
                con.setInstanceFollowRedirects(false);
                int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }
            return null;
        }
    }

    /**
     * Writes a bitmap as a PNG under Constants.basePath off the main thread, showing its own
     * progress dialog. Afterwards it asks the media scanner to index the file and hands the file
     * to callback.
     */
    public class SaveImage extends AsyncTask<Bitmap, Void, File> {
        Callback callback;
        String filename;
        ProgressDialog progressDialog;

        public SaveImage(Callback callback, String filename) {
            this.callback = callback;
            this.filename = filename;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Preparing product...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Bitmap... bitmap) {

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss a");
            File file;
            // An empty name yields basePath plus the current milliseconds, for example basePath +
            // "1234.png". Otherwise the name is followed by the time formatted as day-month-year
            // hours-minutes-seconds AM/PM.
            if (filename.isEmpty()) {
                file = new File(Constants.basePath + System.currentTimeMillis() + ".png");
            } else {
                file = new File(Constants.basePath + filename + formatter.format(new Date(System.currentTimeMillis())) + ".png");
            }

            // mkdir makes only the last directory level, so basePath's parent must already exist.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }

            // If a file already exists at that path, it is kept as it is and returned without
            // writing.
            if (!file.exists()) {


                try {
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            // The File is returned even when writing it threw, so the callback receives a path
            // either way.
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The scan makes the new image visible to gallery apps; the completion listener does
            // nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // The callback runs before this task's dialog is dismissed.
            callback.result(file);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
