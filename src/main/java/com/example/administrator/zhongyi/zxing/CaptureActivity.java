/*
 * Shows a full-screen camera preview and decodes its frames for barcodes with zxing. The surface
 * callback is registered in onResume and removed in onPause. Once the surface exists,
 * surfaceCreated opens the camera and starts the preview with this activity as the frame callback.
 * Each frame goes through onPreviewFrame, and the first one that decodes returns its text and
 * finishes. The single Camera in mCamera is released through closeCamera on pause, on surface
 * destruction, on open failure and on success, and closeCamera ignores repeated calls.
 */
package com.example.administrator.zhongyi.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.administrator.zhongyi.util.Tips;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描二维码/条码：相机预览帧交给zxing解码，结果以extra "result" 返回(RESULT_OK)
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    /**
     * A single reader is reused for every frame and reset after each decode attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here ties the opening of the camera to surface creation while the activity
        // is resumed.
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        // The callback is removed and the camera released on every pause, so the camera is not
        // held while the activity is in the background.
        mSurfaceView.getHolder().removeCallback(this);
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // The display and the frame callback are both attached before startPreview.
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Tips.showToast(this, "无法打开相机");
            // Releases whatever was opened; mCamera stays null if open itself failed, and
            // closeCamera skips null.
            closeCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size comes from the current camera parameters, so the luminance source matches
        // the frame's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame, with no crop and no mirroring; PlanarYUVLuminanceSource reads the
        // luminance bytes at the start of the YUV data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // The decoded text goes back to the caller under the extra "result" with RESULT_OK.
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            closeCamera();
            finish();
        } catch (ReaderException e) {
            // 本帧未识别，等待下一帧
        } finally {
            // Runs after success and failure alike, so the next frame starts with a clean reader.
            mReader.reset();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The frame callback is cleared first, so no more onPreviewFrame calls arrive while
            // the preview stops and the camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Null marks the camera as released, so later calls from onPause or surfaceDestroyed
            // do nothing.
            mCamera = null;
        }
    }
}
