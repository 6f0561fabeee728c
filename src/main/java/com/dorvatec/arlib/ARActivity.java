/*
 * Shows a live camera preview with a product image laid over it, lets the user browse products or
 * their variants in a horizontal list, and saves the combined picture as a PNG. onCreate reads the
 * item list, start position, output folder and variant flag from the launching Intent and wires
 * the buttons. onResume opens a camera, adds a CameraView to camera_preview, and restores the
 * selected item, whose image Picasso loads into a movable SandboxView on top of the preview. When
 * variants are supported and a model has none yet, a Request goes out on the static Otto bus and
 * getMessage stores the Response; the activity listens only between onResume and onPause. A
 * capture merges the camera bitmap with captureScreenShot's overlay in MixingImages, writes the
 * file and triggers a media scan.
 */
package com.dorvatec.arlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dorvatec.arlib.BusEvents.Request;
import com.dorvatec.arlib.BusEvents.Response;
import com.dorvatec.arlib.Camera.CameraView;
import com.dorvatec.arlib.gestures.SandboxView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ARActivity extends Activity {
    public static final String PREF_NAME = "hindwarePref";
    public static final String COUCH_MARK_COUNT = "ar_couchmark";
    /**
     * Static, so every instance shares one bus; ThreadEnforcer.ANY lets events be posted and
     * delivered on any thread.
     */
    public static Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * Static metrics filled in onCreate and refreshed in onConfigurationChanged; they size the
     * overlay, the screenshot and the composite bitmap.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    private Camera mCamera;
    CameraView mCameraView;
    LinearLayoutManager layoutManager;
    private FrameLayout camera_preview;
    /**
     * True while the flip, gallery and flash buttons are visible; applySettings toggles it and
     * starts false, so the first call shows them.
     */
    private boolean settingsIcon;
    /**
     * Tracks which flash icon is shown; only changeCamFlash flips it.
     */
    private boolean camFlash;
    private Button btnPower;
    private Button btnSettings;
    private Button btnFlash;
    private Button btnFlip;
    private Button btnGallery;
    private Button btnTakePic;
    private Button slide;
    private Button btn_models_variants;
    private TextView txtType;
    private RecyclerView recyclerView;
    private ProgressBar progress_variant;
    private ImageView img_couch_mark;
    /**
     * The SandboxView overlay currently placed in camera_preview, or null when no image is shown.
     */
    private View view;
    /**
     * modelItems keeps the top-level list from the Intent; items is the list the adapter holds,
     * either a copy of the models or the selected model's variants, so it is changed in place and
     * never reassigned.
     */
    private List<Item> modelItems = new ArrayList<>();
    private List<Item> items = new ArrayList<>();
    private ProgressDialog progressDialog;
    private RecyclerAdapter<Item> recyclerAdapter;
    private String outputFilePath = "";
    private boolean isVariantSupported = false;
    private boolean isVariantShowing = false;
    /**
     * Index last chosen in the model list and in the variant list; onResume and showModels use
     * them to restore selection and scroll.
     */
    private int default_model_position, default_variant_position;
    private Item selectedItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camerascreen);
        progressDialog = new ProgressDialog(ARActivity.this);
        progressDialog.setMessage("Capturing... Please wait");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        camera_preview = (FrameLayout) findViewById(R.id.camera_preview);
        // Intent extras: "items", "position" (defaults to 0), "output_path" and "variantSupported"
        // (defaults to false).
        modelItems = getIntent().getParcelableArrayListExtra("items");
        default_model_position = getIntent().getIntExtra("position", 0);
        outputFilePath = getIntent().getStringExtra("output_path");
        isVariantSupported = getIntent().getBooleanExtra("variantSupported", false);
        // A separate copy lets items switch to variants while modelItems still holds the models.
        items.clear();
        items.addAll(modelItems);
        txtType = (TextView) findViewById(R.id.txtType);
        btnFlip = (Button) findViewById(R.id.btnFlip);
        btnGallery = (Button) findViewById(R.id.btnGallery);
        btnFlash = (Button) findViewById(R.id.btnFlash);
        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnPower = (Button) findViewById(R.id.btnPower);
        btnTakePic = (Button) findViewById(R.id.btnTakePic);
        slide = (Button) findViewById(R.id.slide);
        btn_models_variants = (Button) findViewById(R.id.btn_models_variants);
        progress_variant = (ProgressBar) findViewById(R.id.progress_variant);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new RecyclerAdapter<>(ARActivity.this, items);
        // Clears every flag in the shown list and then sets the clicked one, so one shown item is
        // highlighted. In model mode the model position is stored, and when variants are supported
        // getVariants fetches them for the new model; in variant mode only the variant position
        // changes.
        recyclerAdapter.addItemClickListener(new OnItemClick() {
            @Override
            public void onClick(int position, View view) {
                selectedItem = items.get(position);
                for (Item item : items) {
                    item.setSelected(false);
                }
                selectedItem.setSelected(true);
                recyclerAdapter.notifyDataSetChanged();
                updateShow(selectedItem);
                if (!isVariantSupported) {
                    default_model_position = position;
                    layoutManager.scrollToPosition(default_model_position);
                } else if (!isVariantShowing) {
                    default_model_position = position;
                    layoutManager.scrollToPosition(default_model_position);
                    getVariants();
                } else {
                    default_variant_position = position;
                    layoutManager.scrollToPosition(default_variant_position);
                }
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
        // The value 10 is applied as raw pixels, not passed through dpToPx.
        recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(10));
        btnFlip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                flipCam();
                // Flipping also toggles the settings panel, so the tool buttons hide or show with
                // it.
                applySettings();
            }


        });

        btnGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                applySettings();
                // View all the pictures
                Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivity(intent);
            }
        });
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFlash();
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                applySettings();
            }
        });

        btnPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means collapsed; collapse only reaches GONE when its animation ends.
                if (recyclerView.getVisibility() == View.GONE) {
                    expand();
                } else {
                    collapse();
                }
            }
        });
        btn_models_variants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVariantShowing) {
                    showModels();
                } else {
                    showVariants();
                }
            }
        });

        // Without variant support the toggle stays hidden; otherwise onResume, getVariants and
        // getMessage decide its visibility.
        if (!isVariantSupported) {
            btn_models_variants.setVisibility(View.GONE);
        }
        showCouchMark();

    }

    /**
     * Shows the hint image on the first two launches and hides it from the third. The stored count
     * rises only while the hint is shown: 0 shows and stores 1, 1 shows and stores 2, and 2 hides,
     * so the count stops at 2. Tapping the image hides it for the current screen.
     */
    private void showCouchMark() {
        final ImageView imageView = (ImageView) findViewById(R.id.img_couch_mark);
        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        int count = pref.getInt(COUCH_MARK_COUNT, 0);
        if (count > 1) {
            imageView.setVisibility(View.GONE);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(COUCH_MARK_COUNT, (count + 1));
            editor.apply();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Clears the highlight on the current selection, restores the model list and looks for the
     * model still flagged. Variant clicks only change flags inside the variant list, so the
     * earlier chosen model keeps its flag; if several are flagged the last one wins. The overlay
     * image is not reloaded here.
     */
    private void showModels() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        items.clear();
        items.addAll(modelItems);
        recyclerAdapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(default_model_position);
        isVariantShowing = false;
        default_variant_position = 0;
        for (Item item : items) {
            if (item.isSelected()) {
                selectedItem = item;
            }
        }
        txtType.setText("Range");
        btn_models_variants.setText("Variant/Colour Options");
    }

    /**
     * Dereferences selectedItem, so a selection must exist. The list switches only when the
     * selected model has at least one variant; otherwise a toast appears and the model list stays.
     */
    private void showVariants() {
        if (selectedItem.getVariants() != null && selectedItem.getVariants().size() > 0) {
            items.clear();
            items.addAll(selectedItem.getVariants());
            recyclerAdapter.notifyDataSetChanged();
            isVariantShowing = true;
            txtType.setText("Variant/Colour Options");
            btn_models_variants.setText("Range");
        } else {
            Toast.makeText(ARActivity.this, "Variants Not Available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops both the old CameraView and the overlay. The view field still refers to the
        // removed overlay, which onBitmapLoaded removes again before adding a new one.
        camera_preview.removeAllViews();

        boolean frontCamera = false;

        PackageManager pm = getPackageManager();
        mCamera = null;
        try {
            // Camera.open() with no id opens the first back-facing camera. Camera 0 is the
            // fallback when only a front camera exists, and frontCamera records that for the flash and
            // flip logic. If opening fails, the error is logged and the preview stays empty.
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                mCamera = Camera.open();
            } else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                mCamera = Camera.open(0);
                frontCamera = true;
            } else {
                Toast.makeText(this, "Device doesn't have a Camera", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("ERROR", "Failed to get camera: " + e.getMessage());
        }
        if (mCamera != null) {
            mCameraView = new CameraView(this, mCamera);
            mCameraView.setFrontCamera(frontCamera);
            camera_preview.addView(mCameraView);
        }
        // Registered before any selection restore, so a Response to a Request posted while the
        // screen is active reaches getMessage.
        bus.register(this);
        // Re-highlights the item at the stored position of whichever list is shown, reloads its
        // image and scrolls to it. In model mode the toggle appears only if that model already has
        // variants; getVariants is not called here, so a model without cached variants sends no
        // Request on resume.
        if (isVariantSupported) {
            if (isVariantShowing) {
                if (items.size() > 0) {
                    selectedItem = items.get(default_variant_position);
                    updateShow(items.get(default_variant_position));
                    selectedItem.setSelected(true);
                    recyclerAdapter.notifyDataSetChanged();
                    layoutManager.scrollToPosition(default_variant_position);
                }
            } else {
                if (items.size() > 0) {
                    selectedItem = items.get(default_model_position);
                    updateShow(items.get(default_model_position));
                    selectedItem.setSelected(true);
                    recyclerAdapter.notifyDataSetChanged();
                    layoutManager.scrollToPosition(default_model_position);
                    if (selectedItem.getVariants() != null && selectedItem.getVariants().size() > 0) {
                        variantProgress(false);
                    } else {
                        btn_models_variants.setVisibility(View.GONE);
                        progress_variant.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (items.size() > 0) {
                selectedItem = items.get(default_model_position);
                updateShow(items.get(default_model_position));
                selectedItem.setSelected(true);
                recyclerAdapter.notifyDataSetChanged();
                layoutManager.scrollToPosition(default_model_position);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Hands the image string to Picasso, or removes the overlay when there is none. The literal
     * text "null" counts as missing, which is what a JSON null becomes through getString in
     * Item.build.
     */
    private void updateShow(Item item) {
        if (item.getImage() != null && !item.getImage().isEmpty() && !item.getImage().equalsIgnoreCase("null")) {
            // The result goes to the target field, which keeps it referenced, since Picasso holds
            // Target objects only weakly.
            Picasso.with(ARActivity.this)
                    .load(item.getImage())
                    .placeholder(R.drawable.placeholder_1)
                    .into(target);
        } else {
            Toast.makeText(ARActivity.this, "Failed to Load Image", Toast.LENGTH_SHORT).show();
            if (view != null) {
                camera_preview.removeView(view);
                view = null;
            }
        }
    }

    /**
     * Scales the loaded bitmap to two thirds of the screen width, keeping its aspect ratio, and
     * caps the height at half the screen. Example: on a 1080x1920 screen a 400x600 image gives
     * width 720 and height 1080; that exceeds 960, so height becomes 960 and width 960/600*400 =
     * 640.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a_gry);
            }
            // The product widthPixels * 2 / 3 is integer arithmetic, so the fraction is dropped
            // before the value becomes a float.
            float width = displayMetrics.widthPixels * 2 / 3;
            float height = (width / bitmap.getWidth()) * bitmap.getHeight();
            System.out.println(width + ", " + height);
            if (height > (displayMetrics.heightPixels / 2)) {
                height = displayMetrics.heightPixels / 2;
                width = (height / bitmap.getHeight()) * bitmap.getWidth();
            }
            Bitmap bmp = Bitmap
                    .createScaledBitmap(bitmap, (int) width, (int) height, false);

            // A new SandboxView is built for each image, so any move or scale the user applied to
            // the old overlay is lost.
            if (view == null) {
                view = new SandboxView(ARActivity.this, bmp);
                camera_preview.addView(view);
            } else {
                camera_preview.removeView(view);
                view = new SandboxView(ARActivity.this, bmp);
                camera_preview.addView(view);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the previous overlay, if any, stays on screen.
            Toast.makeText(ARActivity.this, "Failed to Load Image", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    private void flipCam() {
        mCameraView.flipCamera();
    }

    /**
     * Flash toggles only when the device reports a flash and the current camera is not
     * front-facing; the flash icon is updated by changeCamFlash, not here.
     */
    private void openFlash() {
        if (!getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // device doesn't support flash
            Toast.makeText(getApplicationContext(), "This Device doesn't have Flash",
                    Toast.LENGTH_SHORT).show();
        } else if (!mCameraView.isFrontCamera()) {
            mCameraView.toggleFlash();
        } else {
            Toast.makeText(getApplicationContext(), "Flash is not Available to Front Camera",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void applySettings() {
        if (!settingsIcon) {
            btnFlip.setVisibility(View.VISIBLE);
            btnGallery.setVisibility(View.VISIBLE);
            btnFlash.setVisibility(View.VISIBLE);
            btnSettings.setBackgroundResource(R.drawable.gear);
            settingsIcon = true;
        } else {
            btnFlip.setVisibility(View.INVISIBLE);
            btnGallery.setVisibility(View.INVISIBLE);
            btnFlash.setVisibility(View.INVISIBLE);
            btnSettings.setBackgroundResource(R.drawable.gear1);
            settingsIcon = false;
        }

    }


    /**
     * Swaps the flash button icon and flips camFlash; the else-if branch runs exactly when
     * camFlash was false.
     */
    public void changeCamFlash() {
        if (camFlash) {
            btnFlash.setBackgroundResource(R.drawable.boltoffcircle);
            camFlash = false;
        } else if (!camFlash) {
            btnFlash.setBackgroundResource(R.drawable.boltoncircle);
            camFlash = true;
        }
    }

    public boolean isCamFlash() {
        return camFlash;
    }

    /**
     * Makes the list visible before the slide-down animation runs so the animation is seen; the
     * end listener clears the finished animation.
     */
    public void expand() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        recyclerView.startAnimation(animation);
        this.recyclerView.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slide.setText("Hide");
    }

    /**
     * Unlike expand, the list stays visible during the slide and becomes GONE only when the
     * animation ends.
     */
    public void collapse() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        recyclerView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                recyclerView.setVisibility(View.GONE);
                recyclerView.clearAnimation();
            }
        });
        slide.setText("Show");
    }

    /**
     * Opens the camera with the given id and replaces mCamera, the camera that takePicture uses.
     */
    public Camera getCamera(int cameraId) {
        mCamera = Camera.open(cameraId);
        return mCamera;
    }

    /**
     * Posts a Request only if the selected model has no variants yet and variant support is on,
     * showing the spinner until getMessage answers. If variants are already stored, it just shows
     * the toggle.
     */
    public void getVariants() {
        if (selectedItem != null) {
            if ((selectedItem.getVariants() == null) || (selectedItem.getVariants().size() <= 0)) {
                if (isVariantSupported) {
                    System.out.println("Sending from ACT");
                    variantProgress(true);
                    bus.post(new Request(selectedItem));
                }
            } else {
                variantProgress(false);
            }
        }
    }


    /**
     * The toggle button and the spinner are never shown together.
     */
    private void variantProgress(boolean show) {
        if (!show) {
            btn_models_variants.setVisibility(View.VISIBLE);
            progress_variant.setVisibility(View.GONE);
        } else {
            btn_models_variants.setVisibility(View.GONE);
            progress_variant.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Converts density-independent pixels with the current density; for example, 10 dp at density
     * 2.0 gives 20 px, and the cast truncates fractions.
     */
    public static int dpToPx(Context ctx, int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Adds the given gap to the left of every item, including the first; no right offset is added.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mHorizontalSpaceWidth;

        public HorizontalSpaceItemDecoration(int mHorizontalSpaceWidth) {
            this.mHorizontalSpaceWidth = mHorizontalSpaceWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mHorizontalSpaceWidth;
        }
    }


    /**
     * Refreshes the shared metrics so later overlay sizing and captures use the new screen size,
     * then lets the list and camera view adjust.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        recyclerAdapter.notifyDataSetChanged();
        mCameraView.orientationChanged(newConfig);
    }

    /**
     * Created with the activity on the main thread, so the media-scan callback, which may run on
     * another thread, can show the toast there; the path travels in the message but the text is
     * fixed.
     */
    Handler showMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(ARActivity.this, "Image captured successfully.", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * CameraView is the JPEG callback. The button stays disabled until MixingImages finishes, so a
     * second capture cannot start while one is being saved. Without an open camera it does nothing.
     */
    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        if (progressDialog != null) {
            // The dialog can be cancelled with Back, which hides it without stopping the capture.
            progressDialog.show();
        }
        mCamera.takePicture(null, null, mCameraView);
        btnTakePic.setEnabled(false);
    }

    /**
     * Copies camera_preview's drawing cache, scaled to the full screen size, so it lines up with
     * the composite canvas that MixingImages draws it onto.
     */
    public Bitmap captureScreenShot() {
        camera_preview.setDrawingCacheEnabled(true);
        Bitmap screenShot = Bitmap.createScaledBitmap(camera_preview.getDrawingCache(), displayMetrics.widthPixels, displayMetrics.heightPixels, true);
        camera_preview.setDrawingCacheEnabled(false);
        return screenShot;
    }

    /**
     * Builds the final picture off the main thread. The canvas is the screen width by the screen
     * height minus 50 px; for 1080x1920 that is 1080x1870. The camera frame is stretched to fill
     * it without keeping its aspect ratio, then the screen-sized screenshot is drawn at the
     * origin, so its bottom 50 px fall outside.
     */
    public class MixingImages extends AsyncTask<Void, Void, Void> {
        Bitmap screenShotImage, cameraBitmap;
        OnItemClick onItemClick;
        File file;

        public MixingImages(Bitmap cameraBitmap, Bitmap screenShotImage, OnItemClick onItemClick) {
            this.cameraBitmap = cameraBitmap;
            this.screenShotImage = screenShotImage;
            this.onItemClick = onItemClick;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            int camScrWidth = displayMetrics.widthPixels;
            int camScrHeight = displayMetrics.heightPixels;
            Bitmap mixedBitmap = Bitmap.createBitmap(camScrWidth, camScrHeight - 50, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(mixedBitmap);

            cameraBitmap = Bitmap.createScaledBitmap(cameraBitmap, mixedBitmap.getWidth(), mixedBitmap.getHeight(), false);
            comboImage.drawBitmap(cameraBitmap, 0f, 0f, null);
            comboImage.drawBitmap(screenShotImage, 0f, 0f, null);

            // Files are named by time in milliseconds. mkdirs creates every missing folder level,
            // and an existing file with the same name is left untouched.
            file = new File(outputFilePath + File.separator + System.currentTimeMillis() + ".png");
            if (!file.getParentFile().exists()) { // if the output folder is not found then create it
                file.getParentFile().mkdirs();

            }
            if (!file.exists()) {
                try {
                    // PNG is lossless, so the quality value 100 has no effect. An IOException is
                    // only printed, and onPostExecute still runs and scans the path.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    mixedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread: it dismisses the dialog, re-enables capture, signals the caller
         * through onItemClick with placeholder arguments, then asks the media scanner to index the
         * file.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            btnTakePic.setEnabled(true);
            onItemClick.onClick(0, null);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                    Message msg = new Message();
                    msg.obj = path;
                    showMessage.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Entry point for the capture result: the camera bitmap and an overlay screenshot are merged
     * and saved by MixingImages.
     */
    public void mixingImage(Bitmap cameraBitmap, Bitmap screenShot, OnItemClick onItemClick) {
        new MixingImages(cameraBitmap, screenShot, onItemClick).execute();
    }

    /**
     * Finds the item in the currently shown list whose id matches, ignoring case, and returns its
     * index, or -1. While variants are shown, a model from a Response is not found.
     */
    private int getItemPos(Item item) {
        for (Item mItem : items) {
            if (mItem.getId().equalsIgnoreCase(item.getId())) {
                return items.indexOf(mItem);
            }
        }
        return -1;
    }

    /**
     * Otto subscriber for variant results. It always hides the spinner and shows the toggle first;
     * a Response without an item or variants leaves it that way. Otherwise the variants are stored
     * on the matching shown item. The toggle stays visible only if that item is the current
     * selection, compared by udf rather than id, and has variants.
     */
    @Subscribe
    public void getMessage(Response response) {
        System.out.println("Recieved at ACT");
        variantProgress(false);
        if ((response.getItem() == null) || (response.getItem().getVariants() == null)) {
        } else {
            int pos = getItemPos(response.getItem());
            if (pos != -1) {
                items.get(pos).setVariants(response.getItem().getVariants());
                if (selectedItem != null && selectedItem.getUdf().equalsIgnoreCase(items.get(pos).getUdf())) {
                    if (selectedItem.getVariants() != null && selectedItem.getVariants().size() > 0) {
                        btn_models_variants.setVisibility(View.VISIBLE);

                    } else {
                        btn_models_variants.setVisibility(View.GONE);

                    }
                } else {
                    btn_models_variants.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(ARActivity.this, "Variants Not Available", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
