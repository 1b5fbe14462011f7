/*
 * The camera follows the surface: surfaceCreated opens it, shows its preview here and registers
 * onPreviewFrame for each frame, and surfaceDestroyed or stopCamera releases it. Each frame is
 * decoded as a luminance image, and frames with no code are dropped quietly. A decoded code
 * reaches the listener with its result points scaled from preview size to view size. Without a
 * listener, frames are not decoded.
 */
package com.lanteren.xs.android.core.ui;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import timber.log.Timber;

/** Shows the back camera's picture and reports the first QR code it reads (zxing) with its points in view coordinates. */
public class LanterenQRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;
    private Camera camera;

    public LanterenQRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no argument this opens the first back-facing camera and returns null if there
            // is none; a camera held elsewhere throws a RuntimeException, which is caught below.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Camera not available");
            // Releases a camera that was opened before the failure, so it is not left held.
            stopCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    public void stopCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview's default NV21 format starts with the full-size Y plane, which is all this
        // source reads; the crop is the whole frame, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // Clears the reader's state for the next frame, whether decoding worked or not.
            reader.reset();
        }
        ResultPoint[] found = result.getResultPoints();
        PointF[] points = new PointF[found.length];
        for (int i = 0; i < found.length; i++) {
            // Scales by view size over preview size. For example, x 320 in a 640-wide preview on a
            // 1080-wide view maps to 540.
            points[i] = new PointF(found[i].getX() * getWidth() / size.width, found[i].getY() * getHeight() / size.height);
        }
        // Called for every frame that decodes, so the listener may hear the same code many times.
        listener.onQRCodeRead(result.getText(), points);
    }
}
