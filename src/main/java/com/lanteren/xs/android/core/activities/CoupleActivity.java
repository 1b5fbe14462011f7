package com.lanteren.xs.android.core.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.databinding.CoupleBinding;
import com.lanteren.xs.android.core.fragments.CoupleFragment;

/**
 * Hosts the coupling screen (fragments.CoupleFragment). Its intent may carry URL (a coupling URL to
 * use at once) or REFRESH (download the study again), which the fragment reads.
 */
public class CoupleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CoupleBinding.inflate(getLayoutInflater()).getRoot());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.couple_fragment, CoupleFragment.class, null)
                    .commitNow();
        }
    }
}
