package com.fenbebex.boost.clean.applock.carema;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenbebex.boost.clean.utils.DLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes the intruder photo: one JPEG from the front camera, saved as
 * getExternalFilesDir("img")/<millis>.data (the intruder photo list reads that folder). The lock
 * screens show the camera's preview in a tiny view of their own; the lock window's service takes
 * it without one. Without the CAMERA permission, or without a front camera, nothing is taken.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";
    private static CameraUtils instance;
    private final Context mContext;
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private FrameLayout mContainer;
    private boolean mReleased;

    private CameraUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CameraUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CameraUtils(context);
        }
        return instance;
    }

    /**
     * The lock screen is in front again: photos may be taken.
     */
    public void initOnResume() {
        mReleased = false;
    }

    /**
     * The lock screen leaves the front: a photo in progress is dropped and the camera freed.
     */
    public void releaseCamera() {
        mReleased = true;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                DLog.e(TAG, "stopPreview: " + e);
            }
            mCamera.release();
            mCamera = null;
        }
        if (mContainer != null && mSurfaceView != null) {
            mContainer.removeView(mSurfaceView);
        }
        mSurfaceView = null;
        mContainer = null;
    }

    /**
     * Takes a photo from a lock screen, the preview in a 1 px view inside container.
     */
    public void initCamera(Activity activity, FrameLayout container) {
        if (mReleased || mCamera != null || mSurfaceView != null || !canTakePhoto(activity)) {
            return;
        }
        mContainer = container;
        mSurfaceView = new SurfaceView(activity);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mReleased || mCamera != null) {
                    return;
                }
                mCamera = openFrontCamera();
                if (mCamera == null) {
                    return;
                }
                try {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                    final Camera camera = mCamera;
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera c) {
                            save(mContext, data);
                            releaseCamera();
                            mReleased = false;
                        }
                    });
                } catch (Exception e) {
                    DLog.e(TAG, "initCamera: " + e);
                    releaseCamera();
                    mReleased = false;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        container.addView(mSurfaceView, new FrameLayout.LayoutParams(1, 1));
    }

    /**
     * Takes a photo with no screen of its own (from the lock window's service), the preview going
     * to an off-screen texture.
     */
    public static void cameraPhoto(final Context context) {
        if (!canTakePhoto(context)) {
            return;
        }
        final Camera camera = openFrontCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    save(context, data);
                    camera.stopPreview();
                    camera.release();
                }
            });
        } catch (Exception e) {
            DLog.e(TAG, "cameraPhoto: " + e);
            camera.release();
        }
    }

    private static boolean canTakePhoto(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static Camera openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    return Camera.open(id);
                } catch (RuntimeException e) {
                    DLog.e(TAG, "open: " + e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Writes the JPEG on a worker thread.
     */
    private static void save(Context context, final byte[] data) {
        final File folder = context.getExternalFilesDir("img");
        if (folder == null || data == null) {
            return;
        }
        final long millis = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                folder.mkdirs();
                File file = new File(folder, millis + ".data");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    DLog.e(TAG, "save: " + e);
                }
            }
        }).start();
    }
}
