package com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanteren.xs.android.core.databinding.ItemChronorecordSleepBoxBinding;

/**
 * One hour of the sleep log (layout item_chronorecord_sleep holds 24 of them): the box of
 * item_chronorecord_sleep_box, a button and a text beside it.
 */
public class SleepLogging extends LinearLayout {

    public SleepLogging(Context context, AttributeSet attrs) {
        super(context, attrs);
        ItemChronorecordSleepBoxBinding.inflate(LayoutInflater.from(context), this);
    }
}
