/*
 * Shows a bipolar scale item as a row of text labels above a Compose slider, and reports the
 * chosen integer as the form answer. init builds the views once. It takes the start position from
 * the prompt's saved answer or from defaultValue, adds the label layout when both extremes are
 * set, then hosts CustomSlider in a ComposeView. Each slider report goes through onValueChanged
 * into answerInt, which getAnswer wraps as IntegerData and clearAnswer resets. The configurable
 * properties must be assigned before init, which reads them to build the views.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.systemGestureExclusion
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.stdlib.R
import com.lanteren.xs.android.stdlib.itemformats.composables.CustomSlider
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.IntegerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    description = "Visual Analog is a bipolar item, measuring either positive or negative response to a statement.",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.VisualAnalogItem",
    control = "input",
    datatype = "integer",
    category = "Scale",
    name = "Visual Analog",
    ios = true, web = true,
    weight = "30",
    visibility = Level.BETA
)
class VisualAnalogItem : SaveableAsVariableItemFormat {

    @ItemFormatPropertyAnnotation(
        name = "Left Extreme",
        description = "",
        defaultValue = "Happy",
        ios = true,
        web = true,
        visibility = Level.BETA
    )
    /**
     * Both extremes must be non-null for init to add the label row, but empty strings (the field
     * defaults) still add it, with blank labels.
     */
    var leftExtreme: String? = ""

    @ItemFormatPropertyAnnotation(
        name = "Neutral",
        description = "",
        defaultValue = "",
        ios = true,
        web = true,
        visibility = Level.BETA
    )
    var neutral: String? = ""

    @ItemFormatPropertyAnnotation(
        name = "Right Extreme",
        description = "",
        defaultValue = "Sad",
        ios = true,
        web = true,
        visibility = Level.BETA
    )
    var rightExtreme: String? = ""

    @ItemFormatPropertyAnnotation(
        name = "Hide Marker if unanswered",
        description = "Hide the default marker in the middle of the Visual Analog Scale",
        defaultValue = "false",
        ios = true,
        web = true,
        visibility = Level.BETA
    )
    /**
     * Only hides the thumb when the prompt also has no saved answer.
     */
    var hideThumb: Boolean? = false

    @ItemFormatPropertyAnnotation(
        name = "Show Tooltip with value",
        description = "Shows the selected value in a small tooltip above the VAS",
        defaultValue = "false",
        ios = true,
        web = true,
        visibility = Level.ALPHA
    )
    var showHint: Boolean? = false

    @ItemFormatPropertyAnnotation(
        name = "Left Value",
        description = "",
        defaultValue = "0",
        ios = true,
        web = true,
        validation = "required:true, digits:true",
        visibility = Level.ALPHA
    )
    var leftValue: Int? = 0

    @ItemFormatPropertyAnnotation(
        name = "Default Value",
        description = "",
        defaultValue = "50",
        ios = true,
        web = true,
        validation = "required:true, digits:true",
        visibility = Level.ALPHA
    )
    /**
     * Start position when the prompt has no saved answer; forced non-null when the slider
     * composes.
     */
    var defaultValue: Int? = 50

    @ItemFormatPropertyAnnotation(
        name = "Right Value",
        description = "",
        defaultValue = "100",
        ios = true,
        web = true,
        validation = "required:true, digits:true",
        visibility = Level.ALPHA
    )
    var rightValue: Int? = 100

    /**
     * Latest value reported by the slider. It stays null until onValueChanged is first called, so
     * getAnswer returns null until then, even when the prompt had a saved answer.
     */
    private var answerInt: Int? = null

    constructor(context: Context, prompt: FormEntryPrompt, formController: IFormController) : super(
        context,
        prompt,
        formController
    )

    /**
     * Callback given to CustomSlider in init; stores each reported value as the pending answer.
     */
    fun onValueChanged(value: Int) {
        answerInt = value
    }

    override fun clearAnswer() {
        answerInt = null
    }

    /**
     * The return inside let exits getAnswer directly with the IntegerData; a null answerInt skips
     * let and yields null.
     */
    override fun getAnswer(): IAnswerData? {
        return answerInt?.let {
            return IntegerData(it)
        }
    }

    override fun init() {
        super.init()
        // 3dp above and 16dp below the item. The 16dp horizontal insets on the question text, the
        // label row margins and the slider padding keep all three aligned.
        setPadding(0, DisplayUtil.dp2px(3f, context), 0, DisplayUtil.dp2px(16f, context))
        var selected = defaultValue

        mQuestionText.setPadding(
            DisplayUtil.dp2px(16f, context),
            0,
            DisplayUtil.dp2px(16f, context),
            0
        )

        // A saved answer overrides defaultValue as the start position. Its value is cast to Int,
        // so a saved answer holding another type throws ClassCastException.
        if (mPrompt.answerValue != null) {
            selected = mPrompt.answerValue.value as Int
        }

        if (leftExtreme != null && rightExtreme != null) {
            val constraintLayout = LayoutInflater.from(context)
                .inflate(R.layout.format_visual_analog_scale, null) as ConstraintLayout
            val layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(DisplayUtil.dp2px(16f, context), 0, DisplayUtil.dp2px(16f, context), 0)
            constraintLayout.layoutParams = layoutParams

            val textView = constraintLayout.findViewById<TextView>(R.id.leftTextView)
            textView.text = leftExtreme
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                answerFontSize.toFloat()
            )
            // The neutral label is made visible only for non-null, non-empty text; otherwise it
            // keeps the visibility set in the layout file.
            if (neutral != "" && neutral != null) {
                val infoTextView = constraintLayout.findViewById<TextView>(R.id.neutralTextView)
                infoTextView.visibility = VISIBLE
                infoTextView.text = neutral
                infoTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    answerFontSize.toFloat()
                )
            }
            val textView2 = constraintLayout.findViewById<TextView>(R.id.rightTextView)
            textView2.text = rightExtreme
            textView2.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                answerFontSize.toFloat()
            )

            addView(constraintLayout)
        }

        val composeView = ComposeView(context)
        // Disposes the composition when the view leaves the window or is released from a pooling
        // container, so the slider state does not outlive the view.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
        )
        composeView.setContent {
            LanterenComposeTheme {
                // selected, leftValue and rightValue are forced non-null, so a null in any of them
                // throws when the content composes. With the defaults the slider spans 0..100
                // starting at 50. systemGestureExclusion keeps horizontal drags near screen edges
                // from being taken by system gestures.
                CustomSlider(value = selected!!,
                    range = leftValue!!..rightValue!!,
                    onValueChange = this::onValueChanged,
                    modifier = Modifier
                        .fillMaxWidth()
                        .systemGestureExclusion()
                        .padding(16.dp),
                    hidden = hideThumb!! && mPrompt.answerValue == null,
                    showTooltip = showHint!!
                )
            }
        }
        addView(composeView)
    }

    /**
     * The slider takes no typed input, so gaining focus only hides any open soft keyboard for this
     * view's window.
     */
    override fun setFocus(context: Context) {
        val inputManager =
            context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Empty override: listeners passed in are ignored, so no long-click handler is registered on
     * this item.
     */
    override fun setOnLongClickListener(v: View.OnLongClickListener?) {
    }
}
