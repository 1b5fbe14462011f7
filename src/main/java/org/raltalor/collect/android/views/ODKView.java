package org.raltalor.collect.android.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanteren.xs.android.core.forms.IBinaryWidget;
import com.lanteren.xs.android.core.forms.QuestionWidget;
import com.lanteren.xs.android.core.utils.ObjectCreator;
import com.lanteren.xs.android.stdlib.itemformats.IResizable;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One form screen: a widget per prompt, each an item format named by the prompt's appearance
 * (its class name) and built by ObjectCreator with the prompt's additional attributes as its
 * properties.
 */
public class ODKView extends LinearLayout {

    private final FormEntryPrompt[] mPrompts;
    private final List<QuestionWidget> widgets = new ArrayList<>();

    /**
     * @throws RuntimeException if a prompt names no item format or its class can't be built
     */
    public ODKView(Context context, FormEntryPrompt[] questionPrompts, FormEntryCaption[] groups,
                   IFormController formController) {
        super(context);
        setOrientation(VERTICAL);
        mPrompts = questionPrompts;
        Class[] paramTypes = {Context.class, FormEntryPrompt.class, IFormController.class};
        for (FormEntryPrompt prompt : questionPrompts) {
            String appearance = prompt.getAppearanceHint();
            if (appearance == null) {
                throw new IllegalStateException("No item format for question " + prompt.getIndex().getReference());
            }
            QuestionWidget widget = ObjectCreator.Create(context, appearance.trim(), properties(prompt),
                    paramTypes, new Object[]{context, prompt, formController});
            if (widget == null) {
                throw new IllegalStateException("Item format " + appearance + " can't be created");
            }
            widget.setId(widgets.size() + 1);
            widget.init();
            widgets.add(widget);
            addView(widget, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The item format's properties: the question's attributes outside the XForms namespace
     * (e.g. leftValue="0" on the body element), by local name.
     */
    private static HashMap<String, String> properties(FormEntryPrompt prompt) {
        HashMap<String, String> properties = new HashMap<>();
        for (TreeElement attribute : prompt.getQuestion().getAdditionalAttributes()) {
            properties.put(attribute.getName(), attribute.getAttributeValue());
        }
        return properties;
    }

    public FormEntryPrompt[] getQuestionPrompts() {
        return mPrompts;
    }

    public List<QuestionWidget> getWidgets() {
        return widgets;
    }

    /**
     * The answers of all widgets by their question's index, in screen order.
     */
    public LinkedHashMap<FormIndex, IAnswerData> getAnswers() {
        LinkedHashMap<FormIndex, IAnswerData> answers = new LinkedHashMap<>();
        for (QuestionWidget widget : widgets) {
            answers.put(widget.getPrompt().getIndex(), widget.getAnswer());
        }
        return answers;
    }

    public boolean hasComplexWidgets() {
        for (QuestionWidget widget : widgets) {
            if (widget.hasComplexFunctionality) {
                return true;
            }
        }
        return false;
    }

    public void resumeWidgets(Context context) {
        for (QuestionWidget widget : widgets) {
            widget.resume();
        }
    }

    /**
     * The screen is left for now and may come back: the widgets lose focus.
     */
    public void pauseWidgets() {
        for (QuestionWidget widget : widgets) {
            widget.clearFocus();
        }
    }

    public void destroyWidgets(Context context) {
        for (QuestionWidget widget : widgets) {
            widget.destroy(context);
        }
    }

    public void resizeWidgets() {
        for (QuestionWidget widget : widgets) {
            if (widget instanceof IResizable) {
                ((IResizable) widget).resize();
            }
        }
    }

    /**
     * Focuses the first widget.
     */
    public void setFocus(Context context) {
        if (!widgets.isEmpty()) {
            widgets.get(0).setFocus(context);
        }
    }

    /**
     * Hands an activity result to the binary widget waiting for it.
     */
    public void setBinaryData(Object answer) {
        for (QuestionWidget widget : widgets) {
            if (widget instanceof IBinaryWidget && ((IBinaryWidget) widget).isWaitingForBinaryData()) {
                ((IBinaryWidget) widget).setBinaryData(answer);
                return;
            }
        }
    }

    /**
     * True when a widget under the gesture's start scrolls sideways itself (its view can scroll
     * horizontally), so the fling must not change the screen.
     */
    public boolean suppressFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        for (QuestionWidget widget : widgets) {
            if (isUnder(widget, e1) && (widget.canScrollHorizontally(1) || widget.canScrollHorizontally(-1))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /**
     * Marks the widget of the local index (0 = first widget) whose answer failed.
     */
    public void highlightWidgetWithId(int localIndex) {
        QuestionWidget widget = findViewById(localIndex + 1);
        if (widget != null) {
            widget.requestFocus();
            widget.setBackgroundColor(0x33FF0000);
        }
    }
}
