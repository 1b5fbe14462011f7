package com.lanteren.xs.android.core.forms;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

/**
 * One question on a form screen: the question text from the prompt, then what the subclass adds
 * in init(). ODKView calls init() once the subclass is constructed and its properties are set.
 */
public abstract class QuestionWidget extends LinearLayout {

    /**
     * Preference key of the question text size in sp, as a string.
     */
    public static final String FONT_SIZE_KEY = "font_size";
    public static final String DEFAULT_FONTSIZE = "21";

    protected final Context context;
    protected final FormEntryPrompt mPrompt;
    protected final IFormController mFormController;
    protected TextView mQuestionText;
    /**
     * Text size (sp) for answers; the question text uses it too.
     */
    protected final int answerFontSize;
    /**
     * The question's label (its long text), or "" without one.
     */
    protected String label;
    /**
     * Set in init() by widgets whose initComplexFunctionality() must run before they are shown.
     */
    public boolean hasComplexFunctionality = false;

    public QuestionWidget(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context);
        this.context = context;
        mPrompt = prompt;
        mFormController = formController;
        answerFontSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(FONT_SIZE_KEY, DEFAULT_FONTSIZE));
        label = prompt != null && prompt.getLongText() != null ? prompt.getLongText() : "";
        setOrientation(VERTICAL);
    }

    /**
     * Adds the question text. Subclasses add their answer views after calling this.
     */
    public void init() {
        mQuestionText = new TextView(getContext());
        mQuestionText.setText(label);
        mQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, answerFontSize);
        mQuestionText.setVisibility(label.isEmpty() ? GONE : VISIBLE);
        addView(mQuestionText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public FormEntryPrompt getPrompt() {
        return mPrompt;
    }

    public abstract IAnswerData getAnswer();

    public abstract void clearAnswer();

    public abstract void setFocus(Context context);

    /**
     * Work done off the UI thread before the screen shows; only called if hasComplexFunctionality.
     */
    public void initComplexFunctionality() {
    }

    /**
     * The screen is shown again with this widget on it.
     */
    public void resume() {
    }

    /**
     * The screen is left for good: release what the widget holds.
     */
    public void destroy(Context context) {
    }
}
