/*
 * Wraps an Android WebView in an inflated layout with a pull-to-refresh container and a progress
 * bar, then applies XML attributes to toggle links, refresh and progress. The inner WebViewClient
 * starts the indicators when a page begins loading, swaps failed pages for an error string, can
 * scroll finished instance-server pages down, and decides for each link whether to open it
 * externally, reload it with headers, load it plainly or block it. The chrome client advances the
 * progress bar and clears both indicators at 100. loadUrl sends the stored extra headers plus an
 * Authorization token only for instance-server URLs, and destroy unregisters the scroll listener
 * and destroys the WebView.
 */
package com.lanteren.xs.android.core.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named
import timber.log.Timber

class LanterenWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs), KoinComponent {

    var openLinksOutsideOfWebview = false
    var scrollDownIfFinished = false
    /**
     * The setter pushes the flag straight to the refresh layout, so it works whenever it is set,
     * since init has already found the views before applyAttributes runs.
     */
    var isSwipeToRefreshEnabled = false
        set(value) {
            field = value
            swipeRefreshLayout?.isEnabled = value
        }
    /**
     * Showing or hiding here is immediate; later loads show the bar again only if this flag is
     * true.
     */
    var isProgressBarEnabled = false
        set(value) {
            field = value
            progressBar?.visibility = if (value) View.VISIBLE else View.GONE
        }
    var staticUrl = ""
    var areLinksEnabled = false
    private var mOnScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * The value is read once, when the view is constructed. The Koin context must be a lanterenXS,
     * or the cast throws.
     */
    private val probandInfo: RestClient.ProbandInfo? = (get<Context>(named<lanterenXS>()) as lanterenXS).probandInfo

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private val mWebViewScrollHandler = Handler()
    private val mScrollWebViewTask = Runnable {
        // Scrolls the page down by one page
        webView!!.pageDown(true)
    }

    var errorListener: (() -> Unit)? = null

    var webView: WebView? = null
        private set
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var progressBar: ProgressBar? = null

    /**
     * init must run first, because the property setters called from applyAttributes write to the
     * views that init looks up.
     */
    init {
        init()
        applyAttributes(attrs)
    }

    /**
     * Links, refresh and progress default to true and external links to false, both with and
     * without XML attributes.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.LanterenWebView, 0, 0)
            try {
                areLinksEnabled = typedArray.getBoolean(R.styleable.LanterenWebView_areLinksEnabled, true)
                openLinksOutsideOfWebview = typedArray.getBoolean(R.styleable.LanterenWebView_openLinksOutsideOfWebview, false)
                isSwipeToRefreshEnabled = typedArray.getBoolean(R.styleable.LanterenWebView_isSwipeToRefreshEnabled, true)
                isProgressBarEnabled = typedArray.getBoolean(R.styleable.LanterenWebView_isProgressBarEnabled, true)
            } finally {
                typedArray.recycle()
            }
        } else {
            areLinksEnabled = true
            isSwipeToRefreshEnabled = true
            isProgressBarEnabled = true
            openLinksOutsideOfWebview = false
        }
    }

    private fun init() {
        val view = inflate(context, R.layout.content_lanteren_webview, this)
        webView = view.findViewById(R.id.view_web)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        progressBar = view.findViewById(R.id.progress_bar)

        webView?.apply {
            webViewClient = LanterenWebViewClient()
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            setOnTouchListener { _, _ ->
                // Keep parent views from intercepting the touch events of the WebView
                this.requestDisallowInterceptTouchEvent(true)

                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles taps.
                false
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                progressBar?.progress = progress
                // Both indicators are cleared at 100 whatever the flags are, while onPageStarted
                // shows them only when enabled.
                if (progress == 100) {
                    progressBar?.visibility = View.GONE
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
        }

        swipeRefreshLayout?.apply {
            setOnRefreshListener { webView?.reload() }
            // Refresh is enabled only while the page is scrolled to the top, so a downward swipe
            // in the middle of a page scrolls instead of reloading; example: scrollY 0 enables it,
            // scrollY 240 disables it.
            mOnScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                if (isSwipeToRefreshEnabled) {
                    swipeRefreshLayout?.isEnabled = webView?.scrollY == 0
                }
            }
            viewTreeObserver.addOnScrollChangedListener(mOnScrollChangedListener)
        }
    }

    private inner class LanterenWebViewClient : WebViewClient() {

        override fun onPageFinished(webview: WebView?, url: String?) {
            super.onPageFinished(webview, url)
            if (scrollDownIfFinished) {
                // Any pending scroll is cancelled first, so several finished loads in quick
                // succession lead to one scroll, 100 ms after the last qualifying one.
                mWebViewScrollHandler.removeCallbacks(mScrollWebViewTask)
                // Only pages of our own server are scrolled down, after a short delay
                val instanceUrl = probandInfo?.instanceUrl
                if (url != null && instanceUrl != null && url.startsWith(instanceUrl.toString())) {
                    mWebViewScrollHandler.postDelayed(mScrollWebViewTask, 100)
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (isSwipeToRefreshEnabled) {
                swipeRefreshLayout?.isRefreshing = true
            }
            if (isProgressBarEnabled) {
                progressBar?.visibility = View.VISIBLE
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            // The failed page is replaced by the string resource rendered as HTML with no base
            // URL, then the listener is told.
            view?.loadDataWithBaseURL(null, resources.getString(R.string.error_no_website), "text/html", "UTF-8", null)
            Timber.e("Couldn't load website! error code: $errorCode description: $description")
            errorListener?.invoke()
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {
            if (areLinksEnabled) {
                return if (openLinksOutsideOfWebview) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    // With no app to handle the intent, startActivity throws, and nothing here
                    // catches it.
                    context.startActivity(intent)
                    true
                } else {
                    //If it is our own server, load it with the headers
                    if (isOwnServerUrl(url)) {
                        // The outer loadUrl is used so the stored headers and the token go with
                        // the request.
                        loadUrl(url)
                    } else { //Default
                        webview.loadUrl(url)
                    }
                    true
                }
            } else { //Only the static url may be loaded
                return if (url == staticUrl) {
                    webview.loadUrl(url)
                    false
                } else { //All other urls are not allowed
                    true
                }
            }
        }
    }

    /**
     * Headers persist for the life of the view and are sent with every loadUrl call; adding an
     * existing key replaces its value.
     */
    private var headers: MutableMap<String, String> = HashMap()

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun loadData(htmlValue: String?, mimeType: String?, encoding: String?) {
        // A null htmlValue throws here because of the non-null assertion, and the empty base and
        // history URLs give the content no origin of its own.
        webView?.loadDataWithBaseURL("", htmlValue!!, mimeType, encoding, "")
    }

    fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        webView?.loadDataWithBaseURL(baseUrl, data!!, mimeType, encoding, historyUrl)
    }

    fun loadUrl(url: String) {
        val info = probandInfo
        // A copy is used so per-request entries never leak into the shared headers map.
        val requestHeaders = HashMap(headers)
        if (info != null && isOwnServerUrl(url)) {
            // The token is only added for URLs of the instance server. It is not stored in
            // headers, so loads of other URLs do not send it.
            requestHeaders["Authorization"] = info.authToken
        }
        webView?.loadUrl(url, requestHeaders)
    }

    private fun isOwnServerUrl(url: String): Boolean {
        val instanceUrl = probandInfo?.instanceUrl?.toString() ?: return false
        val target = Uri.parse(url)
        val instance = Uri.parse(instanceUrl)
        return url.startsWith(instanceUrl) && target.host == instance.host && target.port == instance.port
    }

    /**
     * Also enables or disables refresh directly, regardless of isSwipeToRefreshEnabled; the scroll
     * listener can change it again on the next scroll.
     */
    fun scrollDownIfFinished(scrollDown: Boolean) {
        scrollDownIfFinished = scrollDown
        swipeRefreshLayout?.isEnabled = scrollDown
    }

    fun destroy() {
        // The listener is removed before the WebView is destroyed; the webView reference stays set
        // afterwards.
        swipeRefreshLayout?.viewTreeObserver?.removeOnScrollChangedListener(mOnScrollChangedListener)
        webView?.destroy()
    }


    /**
     * Sets the color on both the WebView and this container, so the WebView's own background does
     * not cover the container's.
     */
    override fun setBackgroundColor(color: Int) {
        webView?.setBackgroundColor(color)
        super.setBackgroundColor(color)
    }
}
