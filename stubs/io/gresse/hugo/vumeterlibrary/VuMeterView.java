// Stand-in for VuMeterView (io.gresse.hugo.vumeterlibrary, not on Maven Central): only the view the bindings look up.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
