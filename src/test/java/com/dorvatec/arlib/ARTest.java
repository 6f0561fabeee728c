/*
 * Robolectric tests of the AR screen that a product's detail page opens: the camera permission
 * request, the product image drawn over the camera preview, the variant strip, drag, pinch and
 * turn gestures on that image, capture to a PNG, flash and camera flip, the gallery and the
 * sliding strip, and a device with no camera. Each test starts from productDetail and drives the
 * screens through the JobTest helpers click, next, waitFor, root and text. touch builds
 * multi-finger events, drawn reads back what a view painted, and find with tile locates strip
 * items by their text. The static ARActivity.bus is shared by every test and replaced after each
 * one.
 */
package com.dorvatec.arlib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvatec.arlib.Camera.CameraView;
import com.dorvatec.arlib.gestures.SandboxView;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.JobTest;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ARTest extends JobTest {
    /**
     * Runs after every test, passed or failed, so the next test starts with an empty static bus.
     */
    @After
    public void newBus() {
        ARActivity.bus = new Bus(ThreadEnforcer.ANY); // drops this test's screens, which the host never pauses
    }

    /**
     * The first press only asks for the camera permission; the same press after the grant opens
     * the AR screen.
     */
    @Test
    public void productOverThePreviewPickAVariantMoveItAndCapture() {
        MainScreen main = productDetail();
        click(root(main), com.lorvivio.mcommerce.R.id.btnAugReality);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(root(main), com.lorvivio.mcommerce.R.id.btnAugReality);
        ARActivity ar = next(main);
        // Clicking the hint image must hide it before the preview is checked.
        click(root(ar), R.id.img_couch_mark);
        assertEquals(View.GONE, ar.findViewById(R.id.img_couch_mark).getVisibility());

        // The product's image is drawn over the camera preview.
        FrameLayout preview = ar.findViewById(R.id.camera_preview);
        // The preview fills in asynchronously: child 0 is the camera view and child 1 the overlay
        // that draws the product.
        waitFor(() -> preview.getChildCount() == 2);
        assertTrue(preview.getChildAt(0) instanceof CameraView);
        SandboxView fan = (SandboxView) preview.getChildAt(1);
        // The shadow bitmap description lists the drawing calls, so the overlay's scaled product
        // bitmap shows up as text.
        assertTrue(drawn(fan).contains("Bitmap scaled to 213 x 213"));

        // A model without variants asks product detail over the bus; its variants then show.
        RecyclerView strip = ar.findViewById(R.id.recyclerView);
        // Product 105 has no variants yet, so its tile shows the progress bar until the detail
        // answer arrives; the wait checks both the variants button and a new overlay view.
        tile(find(strip, backend.products.get("105").name)).performClick();
        assertEquals(View.VISIBLE, ar.findViewById(R.id.progress_variant).getVisibility());
        waitFor(() -> ar.findViewById(R.id.btn_models_variants).getVisibility() == View.VISIBLE && preview.getChildAt(1) != fan);
        click(root(ar), R.id.btn_models_variants);
        assertEquals("Variant/Colour Options", text(root(ar), R.id.txtType));
        // After switching the strip to variants it holds exactly one tile, for product 106.
        assertEquals(1, strip.getAdapter().getItemCount());
        View led = preview.getChildAt(1);
        tile(find(strip, backend.products.get("106").name)).performClick();
        // The preview keeps two children, so the wait compares the overlay's identity instead of
        // the child count.
        waitFor(() -> preview.getChildAt(1) != led);

        // One finger drags the image; two pinch and turn it about their midpoint.
        SandboxView image = (SandboxView) preview.getChildAt(1);
        // One finger down at (100, 100) and moved to (130, 90) gives the translation 130 - 100 =
        // 30 and 90 - 100 = -10.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 130, 90);
        assertTrue(drawn(image).contains("post=[translate 30.0 -10.0]"));
        // A second finger, index 1, goes down at (230, 90): the fingers are 100 apart with
        // midpoint (180, 90). Moving it to (130, 290) makes them 200 apart, so scale 2, vertical,
        // so rotate 90, and moves the midpoint to (130, 190), so translate -50 and 100.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 90, 230, 90);
        touch(image, MotionEvent.ACTION_MOVE, 130, 90, 130, 290);
        assertTrue(drawn(image).contains("translate -50.0 100.0, scale 2.0 2.0 130.0 190.0, rotate 90.0 130.0 190.0]"));

        // The capture is saved as a PNG under output_path and handed to the media scanner.
        click(root(ar), R.id.btnTakePic);
        // The capture button is disabled while the picture is saved; enabled again means the save
        // has finished.
        waitFor(() -> ar.findViewById(R.id.btnTakePic).isEnabled());
        // The output_path extra names a directory, and the capture is expected to be the only file
        // in it.
        File png = new File(ar.getIntent().getStringExtra("output_path")).listFiles()[0];
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(Arrays.asList(preview.getWidth(), preview.getHeight() - 50), Arrays.asList(saved.getWidth(), saved.getHeight()));
        // The media scanner must have received exactly this one path.
        assertEquals(Collections.singleton(png.getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    /**
     * Three launches check that the hint shows on the first two only; the last screen then tests
     * flash, flip, gallery and the strip's slide button.
     */
    @Test
    public void hintOnTwoLaunchesFlashFlipGalleryStripAndClose() {
        MainScreen main = productDetail();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Camera 0 keeps the default CameraInfo, whose facing of 0 is CAMERA_FACING_BACK; camera 1
        // faces front.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        ARActivity ar = null;
        // Before each launch after the first, the power button closes the previous AR screen, so
        // only one is open; launch < 3 expects the hint on launches 1 and 2.
        for (int launch = 1; launch <= 3; launch++) {
            if (ar != null) {
                click(root(ar), R.id.btnPower);
                assertTrue(ar.isFinishing());
            }
            click(root(main), com.lorvivio.mcommerce.R.id.btnAugReality);
            ar = next(main);
            assertEquals(launch < 3, ar.findViewById(R.id.img_couch_mark).isShown());
        }
        View root = root(ar);
        // The settings button reveals the flash and flip buttons, which start hidden.
        click(root, R.id.btnSettings);
        assertTrue(ar.findViewById(R.id.btnFlash).isShown() && ar.findViewById(R.id.btnFlip).isShown());
        click(root, R.id.btnFlash);
        assertTrue(ar.isCamFlash());
        // Torch mode on camera 0's parameters is what turning the flash on sets.
        assertEquals(Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());

        // Flip opens the front camera, which has no flash; the buttons fold away.
        click(root, R.id.btnFlip);
        // Id 1 is the front camera registered above.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(ar.findViewById(R.id.btnFlash).isShown());
        // Flipping folded the buttons away, so settings must be opened again before flash can be
        // pressed.
        click(root, R.id.btnSettings);
        click(root, R.id.btnFlash);
        assertEquals("Flash is not Available to Front Camera", ShadowToast.getTextOfLatestToast());
        click(root, R.id.btnGallery);
        Intent gallery = shadowOf(ar).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Arrays.asList(gallery.getAction(), gallery.getData()));

        View list = ar.findViewById(R.id.recyclerView);
        // Hiding the strip does not take effect at once, hence the wait; the label then reads
        // Show, and a second press shows the strip again with the label Hide.
        click(root, R.id.slide);
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals("Show", text(root, R.id.slide));
        click(root, R.id.slide);
        assertEquals("Hide", text(root, R.id.slide));
        assertTrue(list.isShown());
    }

    /**
     * With no camera feature the AR screen only shows a toast, and pressing capture starts
     * nothing, so the button stays enabled.
     */
    @Test
    public void withoutACameraTheCaptureButtonDoesNothing() {
        MainScreen main = productDetail();
        // Must come after productDetail, which sets the camera feature to true at its end.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(root(main), com.lorvivio.mcommerce.R.id.btnAugReality);
        ARActivity ar = next(main);
        assertEquals("Device doesn't have a Camera", ShadowToast.getTextOfLatestToast());
        click(root(ar), R.id.btnTakePic);
        assertTrue(ar.findViewById(R.id.btnTakePic).isEnabled());
    }

    /** Starts the app signed in, opens product 101's detail from home, on a device with a camera. */
    private static MainScreen productDetail() {
        // Product 101's tile is found on home by its name, then the detail page counts as open
        // only once its title view exists and shows that same name.
        signedIn();
        MainScreen main = startApp();
        String name = backend.products.get("101").name;
        waitFor(() -> find(root(main), name) != null);
        tile(find(root(main), name)).performClick();
        waitFor(() -> main.findViewById(com.lorvivio.mcommerce.R.id.product_title) != null
                && name.equals(text(root(main), com.lorvivio.mcommerce.R.id.product_title)));
        // Set last so that a test can turn the camera feature off afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return main;
    }

    /**
     * xy holds x, y pairs, one per finger; n = xy.length / 2, so an odd last value is ignored.
     * Pointer ids run 0 to n - 1 in the given order, e.g. (130, 90, 130, 290) gives finger 0 at
     * (130, 90) and finger 1 at (130, 290).
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0 and the precisions 1; dispatchTouchEvent sends the event through the
        // view's full touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** What the view draws, as the host's (legacy graphics) bitmap description. */
    private static String drawn(View v) {
        // The view must already be laid out, since Bitmap.createBitmap throws for a width or
        // height of 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return shadowOf(b).getDescription();
    }

    /**
     * v must lie inside a RecyclerView; the loop climbs to the item view that is the
     * RecyclerView's direct child, whose click selects the item.
     */
    private static View tile(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals the string;
     * returns null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
