/*
 * Builds a vertical view for one product property, chosen by the property's type compared without
 * regard to case. "text" adds one inflated row per item with an optional image, heading and
 * description. "table" groups the items by header into titled tables. "image" adds one tappable
 * image per item that opens FullScreenImageActivity. The constructor does all the building, so the
 * view is complete once created, and any other type leaves it empty. The context is cast to
 * Activity for image loading, so it must be an Activity.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Catalog.ProductProperty;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductPropertyItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductPropertySubView extends LinearLayout {

    private Context context;
    private LayoutInflater mInflator;
    private ProductProperty productProperty;

    public ProductPropertySubView(Context context,
                                  ProductProperty productProperty
    ) {
        super(context);
        this.productProperty = productProperty;
        this.context = context;

        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setPadding(5, 5, 5, 5);
        setOrientation(VERTICAL);

        // getType() must not be null, since equalsIgnoreCase is called on it.
        if (productProperty.getType().equalsIgnoreCase("text")) {
            for (ProductPropertyItem propertyItem : productProperty.getProductPropertyItems()) {
                View v = createTextTypePropertyView(propertyItem);
                addView(v,
                        new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT)
                );
            }
        }
        else if (productProperty.getType().equalsIgnoreCase("table")) {
            createTableTypePropertyView(
                    productProperty.getProductPropertyItems());
        }
        else if (productProperty.getType().equalsIgnoreCase("image"))
        {
            createImageTypePropertyView(
                    productProperty.getProductPropertyItems());
        }
    }

    private void createImageTypePropertyView(List<ProductPropertyItem> productPropertyItems)
    {
        // Images are added one under another in list order, since the layout is vertical.
        for (final ProductPropertyItem productPropertyItem : productPropertyItems) {
            ImageView imageView = new ImageView(context);
            imageView.setPadding(5,5,5,5);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Each image is requested at full screen width by half that width.
            UIWidgets.loadImageCropInside((Activity)context,
                    productPropertyItem.getImage(),
                    UIWidgets.width,
                    UIWidgets.width/2,

                    imageView
            );
            // The loop variable is final, so each listener captures its own item, and each image
            // opens its own URL full screen.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullScreenImageActivity.class);
                    intent.putExtra("url", productPropertyItem.getImage());
                    context.startActivity(intent);
                }
            });
            addView(imageView);
        }
    }
    /**
     * Groups items by header while keeping the order in which each header first appears. For
     * example, headers "Size", "Color", "size" give two groups: "Size" holding items 1 and 3, then
     * "Color" holding item 2. Each group's key comes from the first item that has that header.
     */
    private void createTableTypePropertyView(List<ProductPropertyItem> productPropertyItemList) {
        HashMap<String, List<ProductPropertyItem>> map = new HashMap<>();
        List<ProductProperty> properties = new ArrayList<>();
        for (ProductPropertyItem item : productPropertyItemList) {
            int index = -1;
            // index is assigned inside the condition, so the else branch reuses the position that
            // was found.
            if ((index = indexOfContain(properties, item)) < 0) {
                ProductProperty p = new ProductProperty();
                p.setKey(item.getHeader());
                p.getProductPropertyItems().add(item);
                properties.add(p);
            } else {
                properties.get(index).getProductPropertyItems().add(item);
            }
        }

        // Each group becomes one titled table, added full width in group order.
        for (ProductProperty property : properties) {
            View v = createTableTypePropertyItemView(property.getKey(),
                    property.getProductPropertyItems()
            );
            addView(v,
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT)
            );
        }

    }

    /**
     * Returns the position of a group whose key matches the item's header, ignoring case, or -1
     * when none matches. Because case is ignored, headers that differ only in case share one
     * group.
     */
    public int indexOfContain(List<ProductProperty> properties, ProductPropertyItem item) {
        for (ProductProperty property : properties) {
            if (property.getKey().equalsIgnoreCase(item.getHeader())) {
                return properties.indexOf(property);
            }
        }
        return -1;
    }

    /**
     * Inflates one table with propertyName as its title and one row per item. A thin row is added
     * after the last item.
     */
    private View createTableTypePropertyItemView(String propertyName, List<ProductPropertyItem> propertyItems) {
        View view = mInflator.inflate(R.layout.view_productproperty_table, null);
        TextView propertyItemName = (TextView) view.findViewById(R.id.property_header);
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table);

        propertyItemName.setText(propertyName);

        for (ProductPropertyItem propertyTableType : propertyItems) {
            View rowView = mInflator.inflate(R.layout.view_productproperty_table_row, null);
            TextView subPropertyItemName = (TextView) rowView.findViewById(R.id.property_heading);
            TextView subPropertyItemDesp = (TextView) rowView.findViewById(R.id.property_desp);

            // The text views show plain text, so each "<br/>" or "<br>" becomes a space. For
            // example, "Cotton<br/>Blend" shows as "Cotton Blend".
            String heading = propertyTableType.getHeading().replaceAll("<br/>", " ").replaceAll("<br>", " ");
            String desp = propertyTableType.getDescription().replaceAll("<br/>", " ").replaceAll("<br>", " ");

            subPropertyItemName.setText(heading);
            subPropertyItemDesp.setText(desp);

            tableLayout.addView(rowView,
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT)
            );
        }

        // An empty TableRow with a background colour and a height of 0.5dp, converted to pixels,
        // draws a thin line under the last row.
        TableRow r = new TableRow(context);
        r.setBackgroundColor(ContextCompat.getColor(context, R.color.heading_textcolor));
        tableLayout.addView(r,
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        UIWidgets.dpToPx(context, 0.5f))
        );
        return view;
    }

    private View createTextTypePropertyView(ProductPropertyItem productPropertyType) {
        View view = mInflator.inflate(R.layout.view_productproperty_text, null);

        ImageView propertyImg = (ImageView) view.findViewById(R.id.property_image);
        TextView desp_heading = (TextView) view.findViewById(R.id.property_heading);
        TextView desp = (TextView) view.findViewById(R.id.property_desp);

        // The image is shown only when the URL is non-null, non-empty and not the literal text
        // "null" in any case. It is loaded as a square one third of the screen width. Otherwise
        // the image view is removed from the layout.
        if (productPropertyType.getImage() != null && !productPropertyType.getImage().isEmpty() && !productPropertyType.getImage().equalsIgnoreCase("null")) {
            UIWidgets.loadImageCropInside((Activity) context,
                    productPropertyType.getImage(),
                    UIWidgets.width / 3,
                    UIWidgets.width / 3,

                    propertyImg
            );
        } else {
            propertyImg.setVisibility(GONE);
        }

        // A heading or description that is null or the literal text "null" is skipped, and the
        // layout's own text stays in place.
        if (productPropertyType.getHeading() != null && !productPropertyType.getHeading().equalsIgnoreCase("null")) {
            desp_heading.setText(productPropertyType.getHeading().replaceAll("<br/>", " ").replaceAll("<br>", " "));
        }

        if (productPropertyType.getDescription() != null && !productPropertyType.getDescription().equalsIgnoreCase("null")) {
            desp.setText(productPropertyType.getDescription().replaceAll("<br/>", " ").replaceAll("<br>", " "));
        }

        return view;
    }
}
