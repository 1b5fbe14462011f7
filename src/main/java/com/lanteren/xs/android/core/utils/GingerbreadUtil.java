package com.lanteren.xs.android.core.utils;

import android.widget.Button;

public class GingerbreadUtil {

    /** Shows the buttons' titles as written instead of in capitals. */
    public static void forceLowerCaseTitleOnButton(Button... buttons) {
        for (Button button : buttons) {
            if (button != null) {
                button.setAllCaps(false);
            }
        }
    }
}
