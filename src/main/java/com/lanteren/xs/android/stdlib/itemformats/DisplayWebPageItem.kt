/*
 * Shows a web page inside a form item and records no answer. init inflates a layout holding a web
 * view and a hidden retry button, builds the address (optionally with server, study and
 * participant query parameters and an API_KEY header), sizes the view from the screen height and
 * loads the page. A load error reveals the retry button, which reloads the same address and hides
 * itself again. resize re-adds the inflated root with a freshly computed height, and destroy
 * detaches it and destroys the web view.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.ui.LanterenWebView
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.stdlib.R
import java.net.URLEncoder
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * Display a WebPage defined by 'url'
 *
 */
@ItemFormatAnnotation(appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayWebPageItem", category = "Output", control = "input", datatype = "string",
        readonly = "true", description = "Display a given web page in this item.", name = "Display Web-Page", weight = "40", visibility = Level.ALPHA)
class DisplayWebPageItem(context: Context, prompt: FormEntryPrompt, controller: IFormController) :
        ItemFormat(context, prompt, controller), IResizable {


    /**
     * Assigned in init from the inflated layout and null before that; every use goes through a
     * safe call.
     */
    private var mWebView: LanterenWebView? = null

    /**
     * Root of the inflated layout; it takes focus and long-click listeners, and resize and destroy
     * detach it.
     */
    private var inflatedRootView : View?= null

    @ItemFormatPropertyAnnotation(name = "URL", visibility = Level.ALPHA,
            description = "URL to web page.",
            validation = "pattern: \"url\"")
    /**
     * When addMetadata is true, PARAMETER, which starts with '?', is appended to this text exactly
     * as it is.
     */
    var mUrl: String = ""

    @ItemFormatPropertyAnnotation(name = "Add Participant metadata to request.", defaultValue = "false", visibility = Level.ALPHA,
            description = "Add Participant metadata to request.")
    /**
     * Nullable; only an exact true counts, so null acts like false. It controls both the query
     * parameters and the API_KEY header.
     */
    var addMetadata: Boolean? = false


    /**
     * The url built here is captured by the retry listener, so later changes to mUrl or
     * addMetadata only take effect when init runs again.
     */
    override fun init() {
      super.init()

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent; its layout params are supplied by the addView call below.
        inflatedRootView = inflater.inflate(R.layout.item_web_view, null)

        val retryButton: ImageButton? = inflatedRootView?.findViewById(R.id.WEBVIEW_TRY_AGAIN)
        mWebView = inflatedRootView?.findViewById(R.id.WEBVIEW)

        var url: String

        if (addMetadata == true) {
            // add metadata about participant
            val probandInfo = lanterenXS.getInstance().probandInfo;

            url = mUrl + String.format(PARAMETER,
                    URLEncoder.encode(probandInfo.instanceUrl.toString()),
                    probandInfo.studyId,
                    probandInfo.probandId)
        } else {
            url = mUrl
        }

        // Worked height: a 1920 px screen with a 168 px action bar, 57 px line height and 16dp
        // equal to 42 px gives 1920 - 336 - 57 - 42 = 1485 px.
        val screenHeightPixel = context.resources.displayMetrics.heightPixels
        // height is : screen height - ( height of action bar * 2) - height of text view - padding:
        val webViewHeightPixel = screenHeightPixel - (AndroidBug5497Workaround.getActionBarHeight(context) * 2) -
                mQuestionText.lineHeight - DisplayUtil.dp2px(16.0f, getContext())

        val layoutParams:LinearLayout.LayoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, webViewHeightPixel)

        addView(inflatedRootView, layoutParams)

        /**
         * Show Retry button if page cannot be loaded
         */
        mWebView?.let {


            it.webView?.let {
                // With a wide viewport, WebView honours the page's viewport meta tag width instead
                // of fitting the page to the view.
                it.settings?.useWideViewPort = true
            }

            // The error listener only reveals the button; the button's own click handler hides it
            // again.
            it.errorListener = {
                retryButton?.visibility = View.VISIBLE
            }

            // try to get api key and add it to headers
            val variables: Collection<Variable> = Variables.getInstance().variables
            // Matches "API_KEY" exactly, or "API_KEY_" followed by a single digit from 1 to 9. For
            // example "API_KEY_3" matches, while "API_KEY_0" and "API_KEY_10" do not. The first
            // match in collection order wins.
            val apiKey: Variable? = variables.firstOrNull { Regex("^API_KEY(?:_[123456789])?\$").matches(it.name) }


            apiKey?.let {
                // The key is sent only when metadata is enabled, and it is added before the
                // loadUrl call below.
                if (addMetadata == true) {
                    val value:String = it.value

                    mWebView?.addHeader("API_KEY", value)
                }
            }


            it.loadUrl(url)
        }

        // A retry reloads the url built above and hides the button until the next error.
        retryButton?.setOnClickListener({
            mWebView?.loadUrl(url)
            retryButton.visibility = View.GONE
        })
    }


    override fun cancelLongPress() {
        super.cancelLongPress()
        // Forwarded to the inflated child so that a pending long press there is cancelled too.
        inflatedRootView?.cancelLongPress()
    }

    /**
     * No answer is stored, so there is nothing to clear.
     */
    override fun clearAnswer() {}

    /**
     * Uses the same height formula as init. It does nothing until init has inflated the root.
     */
    override fun resize() {

        // remove old view
        inflatedRootView?.let {
            removeView(inflatedRootView)
            val screenHeightPixel = context.resources.displayMetrics.heightPixels

            // height is : screen height - ( height of action bar * 2) - height of text view - padding:
            val webViewHeightPixel = screenHeightPixel - (AndroidBug5497Workaround.getActionBarHeight(context) * 2) -
                    mQuestionText.lineHeight - DisplayUtil.dp2px(16.0f, getContext())

            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, webViewHeightPixel)
            addView(inflatedRootView, layoutParams)

        }

    }

    override fun destroy(context: Context) {
        super.destroy(context)
        // The root is detached before the web view is destroyed.
        removeView(inflatedRootView)
        mWebView?.destroy()
    }


    override fun setFocus(context: Context) {
        inflatedRootView?.requestFocus()
    }

    override fun getAnswer(): IAnswerData? {

        // This item is read-only output, so it contributes no answer.
        return null

    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        // Attaches the listener to the inflated root rather than to this item itself.
        inflatedRootView?.setOnLongClickListener(l)
    }

    companion object {
        /**
         * Positional arguments: 1 is the encoded server URL, 2 is the study id and 3 is the
         * participant id.
         */
        private const val PARAMETER: String = "?server=%1\$s&studyId=%2\$s&participantId=%3\$s"
    }

}
