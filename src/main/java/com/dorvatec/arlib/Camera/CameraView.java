/*
 * Shows a live camera preview on a SurfaceView and turns a taken picture into a bitmap that is
 * combined with a screenshot. The surface callbacks drive the camera passed to the constructor.
 * surfaceCreated binds it to the holder and picks a focus mode, surfaceChanged sets the preview
 * rotation and starts the preview, and surfaceDestroyed stops and releases it. The frontCamera
 * flag is set in surfaceCreated and toggled in flipCamera. It decides whether the picture is
 * mirrored and which camera id is requested next. The Context must be an ARActivity, since
 * flipCamera, toggleFlash and onPictureTaken cast it to get a new camera, the flash state, a
 * screenshot and image mixing.
 */
package com.dorvatec.arlib.Camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvatec.arlib.ARActivity;
import com.dorvatec.arlib.OnItemClick;

import java.io.IOException;
import java.util.List;

/**
 * Class that extends {@link SurfaceView} and
 * implements {@link SurfaceHolder.Callback}
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Camera currently driving the preview. It is replaced in flipCamera and set to null once
     * released in surfaceDestroyed.
     */
    private Camera mCamera;
    private Context mContext;
    private ProgressDialog progressDialog;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True while the preview comes from the front-facing camera. takeCameraPic reads it to choose
     * mirroring, and flipCamera reads it to choose the next camera.
     */
    private boolean frontCamera;

    public CameraView(Context context, Camera camera) {
        super(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Capturing... Please wait");
        mSurfaceHolder = getHolder();
        // Registering this view as the holder callback is what makes the surface lifecycle methods
        // below run at all.
        mSurfaceHolder.addCallback(this);
        mCamera = camera;
        mContext = context;
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // check if device has camera
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                mCamera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(getFocusMode(parameters));
                mCamera.setParameters(parameters);
                // Both branches configure the same camera object and differ only in the flag, so a
                // device reporting a back camera starts with the flag false.
                setFrontCamera(false);
            } else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                mCamera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(getFocusMode(parameters));
                mCamera.setParameters(parameters);
                setFrontCamera(true);
            } else {
                // With neither camera feature reported, the preview is never bound to the surface.
                Log.i("No Camera", "Device doesn't have a Camera");
            }
        } catch (IOException e) {
            // A failed setPreviewDisplay is only printed; the camera stays unbound and no
            // parameters are applied.
            e.printStackTrace(System.out);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        WindowManager windowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        // Each 90-degree step of the display subtracts 90 from a base preview rotation of 90:
        // ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180 gives 270 (90 - 180 wrapped), and
        // ROTATION_270 gives 180.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                mCamera.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_90:
                mCamera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                mCamera.setDisplayOrientation(270);
                break;
            case Surface.ROTATION_270:
                mCamera.setDisplayOrientation(180);
                break;
        }
        // The preview starts only here, after the orientation is set; surfaceCreated has already
        // bound the holder by the time this runs.
        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the field after release makes a second call do nothing instead of touching a
        // released camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public CameraView setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return this;
    }

    /**
     * utility method to get focus mode for camera
     *
     * @param parameters {@link Camera.Parameters}
     * @return focusMode {@link String}
     */
    private String getFocusMode(Camera.Parameters parameters) {
        // The preference order is continuous-picture, then auto, then fixed. If none of these is
        // offered, the camera's current focus mode is kept.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            return Camera.Parameters.FOCUS_MODE_FIXED;
        } else {
            Log.i("No Camera", "Device doesn't have a Camera");
            // Returning the current mode makes the setFocusMode call in surfaceCreated leave the
            // focus setting unchanged.
            return parameters.getFocusMode();
        }
    }

    /**
     * Method flip camera from back to front and vice versa
     */
    public void flipCamera() {
        // Id 0 is requested when switching away from the front camera; the front branch overrides
        // it with CAMERA_FACING_FRONT.
        int cameraId = 0;
        // With fewer than two cameras only a toast is shown, and the current camera keeps running.
        if (Camera.getNumberOfCameras() >= 2) {
            // The old camera is stopped and released before the activity is asked for another one.
            mCamera.stopPreview();
            mCamera.release();
            // swap the id of the camera to be used
            if (!isFrontCamera()) {
                setFrontCamera(true);
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                setFrontCamera(false);
            }
            mCamera = ((ARActivity) mContext).getCamera(cameraId);
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Unlike surfaceChanged, the new camera always gets a 90-degree preview rotation,
            // whatever the display rotation.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } else
            Toast.makeText(mContext, "This Device Doesn't have Front Camera", Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to toggle flash light
     */
    public void toggleFlash() {
        Camera.Parameters p = mCamera.getParameters();
        // The flash state lives in the activity, not in this view. The torch is turned on when the
        // activity reports it off, and off otherwise, and changeCamFlash is called in both
        // branches to flip that stored state.
        if (!((ARActivity) mContext).isCamFlash()) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(p);
            ((ARActivity) mContext).changeCamFlash();
        } else {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
            ((ARActivity) mContext).changeCamFlash();
        }
    }

    /**
     * Method called when picture has been taken
     *
     * @param data   byte[] contains image as jpeg stream
     * @param camera {@link Camera}
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // A null data array is ignored, so no bitmap, screenshot or preview restart happens.
        if (data != null) {
            Bitmap cameraBitmap = takeCameraPic(data);
            Bitmap screenShot = ((ARActivity) mContext).captureScreenShot();
            // The preview is restarted because taking a picture stops it. Both bitmaps then go to
            // the activity's mixingImage with a listener whose onClick does nothing.
            camera.startPreview();
            ((ARActivity) mContext).mixingImage(cameraBitmap, screenShot, new OnItemClick() {
                @Override
                public void onClick(int position, View view) {
                }
            });
        }
    }

    /**
     * method to decode the captured image bytes into a {@link Bitmap},
     * rotated (and mirrored for the front camera) to match the preview.
     *
     * @param data contains image as jpeg stream
     * @return bitmap {@link Bitmap}
     */
    private Bitmap takeCameraPic(byte[] data) {

        // Decodes the whole JPEG at full size before any rotation is applied.
        Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);

        Matrix matrix = new Matrix();
        // On the front camera above HONEYCOMB_MR2, the image is mirrored and rotated; otherwise it
        // is only rotated 90 degrees.
        if (isFrontCamera() && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            Matrix matrixMirrorY = new Matrix();
            // The values are row-major, so the -1 in the first slot negates x, a horizontal
            // mirror.
            matrixMirrorY.setValues(new float[]{
                    -1, 0, 0,
                    0, 1, 0,
                    0, 0, 1});

            matrix.postConcat(matrixMirrorY);
            // preRotate puts the rotation before the mirror, so a point is first rotated 270
            // degrees and then flipped horizontally.
            matrix.preRotate(270);
        } else {
            matrix.postRotate(90);
        }

        // A 90- or 270-degree turn swaps the dimensions, so a 1920x1080 capture comes out
        // 1080x1920; passing false turns off filtering while transforming.
        return Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, false);

    }

    /**
     * Method to change camera orientation.
     *
     * @param newConfig {@link Configuration}
     */
    public void orientationChanged(Configuration newConfig) {
        // read new orientation
        mCamera.stopPreview();
        // The preview is stopped first so the parameters are changed while it is not running.
        Camera.Parameters p = mCamera.getParameters();
        // Portrait and landscape both set rotation 90 and differ only in the orientation string.
        // Any other orientation value re-applies the unchanged parameters.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.set("orientation", "portrait");
            p.set("rotation", 90);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p.set("orientation", "landscape");
            p.set("rotation", 90);
        }
        mCamera.setParameters(p);
        mCamera.startPreview();

    }
}
