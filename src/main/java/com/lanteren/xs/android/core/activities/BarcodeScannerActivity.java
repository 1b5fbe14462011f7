/*
 * Inflates the scanner layout and waits for the decoder's first read. It then marks the found
 * points on the overlay, stops listening and finishes with the text as its result.
 */
package com.lanteren.xs.android.core.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanteren.xs.android.core.databinding.ActivityBarcodescannerBinding;

/** Scans a QR code with the camera and returns its text as the extra SCAN_RESULT. */
public class BarcodeScannerActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 0x0ba5;
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private ActivityBarcodescannerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBarcodescannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.qrdecoderview.setOnQRCodeReadListener((text, points) -> {
            binding.pointsOverlayView.setPoints(points);
            // Clearing the listener keeps a second read before finish from setting the result
            // again.
            binding.qrdecoderview.setOnQRCodeReadListener(null);
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
            finish();
        });
    }
}
