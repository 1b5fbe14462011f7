package org.raltalor.collect.android.tasks;

import android.os.AsyncTask;

import com.lanteren.xs.android.core.forms.QuestionWidget;

import org.raltalor.collect.android.activities.FormEntryActivity;
import org.raltalor.collect.android.listeners.OnInitializedListener;
import org.raltalor.collect.android.views.ODKView;

/**
 * Runs initComplexFunctionality() of the screen's widgets that ask for it off the UI thread, then
 * tells the listener (from this background thread) that the screen can be shown.
 */
public class ComplexWidgetInitializationTask extends AsyncTask<Void, Void, Void> {

    private ODKView mOdkView;
    private FormEntryActivity.AnimationType mType;
    private OnInitializedListener mListener;

    public void setOdkView(ODKView odkView) {
        mOdkView = odkView;
    }

    public void setType(FormEntryActivity.AnimationType type) {
        mType = type;
    }

    public void setListener(OnInitializedListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (QuestionWidget widget : mOdkView.getWidgets()) {
            if (widget.hasComplexFunctionality) {
                widget.initComplexFunctionality();
            }
        }
        if (mListener != null) {
            mListener.onInitialized(mOdkView, mType);
        }
        return null;
    }
}
