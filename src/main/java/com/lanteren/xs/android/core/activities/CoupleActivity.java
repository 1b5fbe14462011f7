package com.lanteren.xs.android.core.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanteren.xs.android.core.databinding.CoupleBinding;

/**
 * Hosts the coupling screen (fragments.CoupleFragment, declared in the layout). Its intent may carry
 * URL (a coupling URL to use at once) or REFRESH (download the study again).
 */
public class CoupleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CoupleBinding.inflate(getLayoutInflater()).getRoot());
    }
}
