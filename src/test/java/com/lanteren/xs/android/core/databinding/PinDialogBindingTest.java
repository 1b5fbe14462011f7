package com.lanteren.xs.android.core.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinDialogBindingTest {

    @Test
    public void inflatesThePinDialogLayoutAndFindsItsViews() {
        LayoutInflater inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext());
        PinDialogBinding binding = PinDialogBinding.inflate(inflater);
        assertNotNull(binding.pincode);
        assertSame(binding.getRoot(), binding.pinLayoutRoot);
    }
}
