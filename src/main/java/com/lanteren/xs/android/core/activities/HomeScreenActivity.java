package com.lanteren.xs.android.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.databinding.HomescreenBinding;

/**
 * The launcher and the screen every "go home" intent opens. Without a coupled study it sends the
 * user to coupling; otherwise it shows the study's cards, among them the one that opens the
 * control screen while sampling does not run.
 */
public class HomeScreenActivity extends AppCompatActivity {

    private HomescreenBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!lanterenXS.getInstance().isCoupledOrPrepared()) {
            startActivity(new Intent(this, CoupleActivity.class));
            finish();
            return;
        }
        binding = HomescreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (binding == null) {
            return;
        }
        binding.uiContainer.removeAllViews();
        if (!lanterenXS.getInstance().isSamplingRunning()) {
            binding.uiContainer.addView(samplingNotRunningCard());
        }
    }

    private View samplingNotRunningCard() {
        View card = LayoutInflater.from(this).inflate(R.layout.sampling_not_running_cardview, binding.uiContainer, false);
        ((TextView) card.findViewById(R.id.cardview_title)).setText(R.string.app_sampling_not_running);
        card.setOnClickListener(v -> startActivity(new Intent(this, ControlServiceActivity.class)));
        return card;
    }
}
