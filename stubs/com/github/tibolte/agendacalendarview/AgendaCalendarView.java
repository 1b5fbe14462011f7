// Stand-in for AgendaCalendarView (com.github.tibolte:agendacalendarview, not on Maven Central): only the view the bindings look up.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AgendaCalendarView extends FrameLayout {
    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
