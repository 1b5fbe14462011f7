/*
 * Base for form items whose answer comes from another app. A card starts that app with
 * startActivityForResult, and setBinaryData puts the returned Intent's "value" extra into mAnswer
 * before passing the Intent to the subclass through setExternalData. mAnswer is an EditText
 * created in init but never added to the view. getAnswer, clearAnswer, setFocus and the card's
 * enabled state all read or write its text. Pressing the card writes a canceled marker, so an app
 * that returns nothing leaves that marker as the answer.
 */
package com.lanteren.xs.android.stdlib.itemformats.external

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.ui.Cards
import com.lanteren.xs.android.stdlib.R
import com.lanteren.xs.android.stdlib.itemformats.IPausable
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.listeners.AdvanceToNextListener
import org.raltalor.collect.android.logic.IFormController
import timber.log.Timber

abstract class AbstractExternalItem : ItemFormat, IBinaryWidget, IPausable {

    var abstractTitle = ""
    /**
     * Read as a package name when that package has a launch intent, otherwise as an intent action;
     * buildIntent throws if it is null.
     */
    var abstractIntent: String? = ""
    var abstractExtra = ""
    private var mCaptureButton: CardView? = null
    private var cardTitleView: TextView? = null
    private var resultView: TextView? = null
    protected var listener: AdvanceToNextListener? = null
    protected var mAnswer: EditText? = null

    /**
     * Called from setBinaryData after the returned value is already in mAnswer, with the Intent
     * the external app sent back.
     */
    protected abstract fun setExternalData(intent: Intent)

    constructor(context: Context, prompt: FormEntryPrompt, formController: IFormController)
            : super(context, prompt, formController)

    override fun init() {
        super.init()
        val infl = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val params = TableLayout.LayoutParams()

        mQuestionText.visibility = View.GONE
        mAnswer = infl.inflate(R.layout.hidden_edittext_layout, null) as EditText
        mCaptureButton = infl.inflate(R.layout.card_app_communication, null) as CardView
        resultView = infl.inflate(R.layout.result_layout, null) as TextView

        // Both views share one LayoutParams instance and are enabled here.
        setLayout(params, mCaptureButton)
        setLayout(params, resultView)

        val data = mPrompt.answerText
        if (data != null)
            mAnswer!!.setText(data)

        mCaptureButton!!.findViewById<TextView>(R.id.cardDetail).apply {
            cardTitleView = this
            text = abstractTitle
            setTextSize(TypedValue.COMPLEX_UNIT_SP, answerFontSize.toFloat())
        }

        // A saved non-empty answer other than the canceled marker gets the card passed to
        // Cards.enableCard with false. An empty or canceled answer leaves it as inflated.
        if (mAnswer != null && mAnswer!!.text != null && mAnswer!!.text.length > 0 && "{\"canceled\": true}" != mAnswer!!.text.toString())
            Cards.enableCard(mCaptureButton, false)


        mCaptureButton!!.setOnClickListener {
            val intent = buildIntent()
            // Uses request code 10. The canceled marker is written only after a successful launch,
            // so the answer is not empty if nothing comes back. context must be an Activity, since
            // only ActivityNotFoundException is caught.
            try {
                (context as Activity).startActivityForResult(intent, 10)
                mAnswer!!.setText("{\"canceled\": true}")
            } catch (e: ActivityNotFoundException) {
                lanterenXS.getInstance()
                    .showToast(context.getString(R.string.report_no_app_found), Toast.LENGTH_LONG)
                // The error text becomes the answer itself, so getAnswer returns it as non-empty
                // StringData.
                mAnswer!!.setText(context.getString(R.string.activity_not_found))
            }
        }

        addView(mCaptureButton)
        addView(resultView)
    }

    private fun buildIntent(): Intent {
        val pm = context.packageManager
        var intent = pm.getLaunchIntentForPackage(abstractIntent!!)
        if (intent == null)
            intent = Intent(abstractIntent)
        intent.putExtra("XS_config", abstractExtra)
        intent.putExtra("XS_required", mPrompt.isRequired)
        intent.putExtra("XS_question", mPrompt.longText)
        // Participant extras are optional: any failure is logged and the intent is still returned
        // without them.
        try {
            val pi = lanterenXS.getInstance().probandInfo
            intent.putExtra("XS_server", pi.instanceUrl)
            intent.putExtra("XS_studyId", pi.studyId)
            intent.putExtra("XS_participantId", pi.probandId)
        } catch (e: Exception) {
            Timber.e(e)
        }

        return intent
    }

    override fun clearAnswer() {
        if (mAnswer != null) {
            mAnswer!!.setText(null)
        }
    }

    override fun setBinaryData(o: Any) {
        try {
            // Any exception here, such as a non-Intent argument or a throw from setExternalData,
            // only shows the toast. A value already written to mAnswer stays.
            val intent = o as Intent
            val mValue = intent.getStringExtra("value")
            mAnswer!!.setText(mValue)
            setExternalData(intent)
        } catch (NPE: Exception) {
            lanterenXS.getInstance()
                .showToast(
                    "Did not receive a return 'value' from the external app.",
                    Toast.LENGTH_LONG
                )
        }
    }

    override fun getAnswer(): IAnswerData? {
        val s = mAnswer?.text?.toString()
        // Empty text counts as no answer, so a cleared item reports null rather than an empty
        // StringData.
        return if (s == null || s.isEmpty()) null else StringData(s)
    }

    override fun cancelLongPress() {}

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // handle hotkeys
        if (event.isAltPressed)
            return false
        // normal processing
        return super.onKeyDown(keyCode, event)
    }

    override fun isWaitingForBinaryData(): Boolean {
        return true
    }

    override fun setFocus(context: Context) {
        // The status text follows the stored answer: the canceled marker shows the skipped message
        // and any other text shows the returned message. Empty text leaves resultView unchanged.
        val display = mAnswer!!.text.toString()
        if (display.isNotEmpty()) {
            if ("{\"canceled\": true}" == display)
                resultView!!.setText(R.string.question_skipped)
            else resultView!!.setText(R.string.app_return)
        }
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {}

    private fun setLayout(params: TableLayout.LayoutParams, mView: View?) {
        if (mView != null) {
            mView.isEnabled = true
            mView.layoutParams = params
        }
    }

    override fun destroy(context: Context) {}
}
