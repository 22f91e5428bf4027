/*
 * The camera is opened in onResume and released in onPause, so it is held only while the activity
 * is in the foreground. The preview needs both the camera and the surface holder. Whichever of
 * onResume or surfaceCreated arrives second starts it, and surfaceDestroyed clears the holder so
 * that a later resume does not draw into a dead surface. The shutter callback writes the raw JPEG
 * bytes to mTempFile and then always finishes the activity.
 */
package com.ralnorel.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The in-app camera: a preview with the image of the "from" extra shown over it when it decodes,
 * and a shutter button that writes the JPEG to the File extra "tempFile" and finishes with
 * RESULT_OK. Back finishes with RESULT_CANCELED.
 */
public class CustomerCameraActivity extends Activity implements SurfaceHolder.Callback {
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private File mTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTempFile = (File) getIntent().getSerializableExtra("tempFile");
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        String from = getIntent().getStringExtra("from");
        // Decoded at full size. There is no overlay when the extra is absent or the file does not
        // decode.
        Bitmap overlay = from == null ? null : BitmapFactory.decodeFile(from);
        if (overlay != null) {
            ImageView overlayView = new ImageView(this);
            overlayView.setImageBitmap(overlay);
            // Half transparent, so the live preview shows through the overlay.
            overlayView.setAlpha(0.5f);
            root.addView(overlayView);
        }
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() gives the first back-facing camera, or null when there is none. A null
        // camera makes startPreview and takePicture do nothing.
        mCamera = Camera.open();
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Released so that other apps can use the camera while this activity is paused.
            // onResume opens it again.
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume waits for the next surfaceCreated before starting the preview.
        mHolder = null;
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        // A shutter tap while the camera is released is ignored.
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try (FileOutputStream out = new FileOutputStream(mTempFile)) {
                    out.write(data);
                    // The result is set only after all bytes are written. On an IOException the
                    // activity still finishes with the default RESULT_CANCELED.
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
