/*
 * Shows one image, given by the "url" intent extra, over the whole screen in a TouchImageView on a
 * white background, with a button that finishes the activity.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.ProductDetail;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.TouchImageView;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class FullScreenImageActivity extends Activity
{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        ImageButton close_activity = (ImageButton) findViewById(R.id.close_activity);
        // The launching intent must carry extras with a "url" string. ProductPropertySubView
        // supplies it when an image is tapped.
        String url = getIntent().getExtras().getString("url");

        TouchImageView fullscreen_image = (TouchImageView)findViewById(R.id.fullscreen_image);
        fullscreen_image.setBackgroundColor(Color.WHITE);
        // CENTER_INSIDE together with adjustViewBounds scales a large image down to fit without
        // cropping.
        fullscreen_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fullscreen_image.setAdjustViewBounds(true);


        // The image is requested at the screen-sized dimensions held in UIWidgets.width and
        // UIWidgets.height.
        UIWidgets.loadImageCropInside(FullScreenImageActivity.this,
                url,
                UIWidgets.width,
                UIWidgets.height,
                fullscreen_image
        );

        close_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
