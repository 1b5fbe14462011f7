package com.lanteren.xs.android.core.activities

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.WebviewBinding
import com.lanteren.xs.android.core.ui.LanterenWebView

/**
 * A simple activity whose sole purpose is to display a webpage to the user in a [LanterenWebView]
 */
class DisplayWebPageActivity : AppCompatActivity() {

    /**
     * Intent extra keys (TITLE, URL) and the fixed page addresses that callers may pass as the URL
     * extra.
     */
    companion object {
        const val TITLE = "title"
        const val URL = "url"
        const val PRIVACY_POLICY_URL =
            "https://www.vendor.example/en/products/app/privacy-policy-for-participants/"
        const val TOS_URL =
            "https://www.vendor.example/en/products/app/terms-of-service/"
        const val IMPRINT_URL =
            "https://www.vendor.example/en/imprint/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Show the back arrow as up button in the action bar
            supportActionBar?.run {
                setHomeAsUpIndicator(R.drawable.adt_ic_arrow_back_white_24dp)
                setDisplayHomeAsUpEnabled(true)
            }
        }
        
        val binding = WebviewBinding.inflate(
            layoutInflater
        )
        val webview = binding.webViewPlaceholder
        // make background transparent
        webview.setBackgroundColor(Color.TRANSPARENT)
        // Without a TITLE extra the activity keeps its default title.
        if (intent.hasExtra(TITLE)) {
            setTitle(intent.getStringExtra(TITLE))
        }
        if (intent.hasExtra(URL)) {
            val url = intent.getStringExtra(URL)
            // For fixed urls like the terms of service or the imprint, following of links is disabled
            if (url == TOS_URL
                || url == IMPRINT_URL
            ) {
                // Only exact string matches turn links off, so the privacy policy page still
                // allows following links.
                webview.areLinksEnabled = false
            }
            // The !! throws if the URL extra is present but does not hold a String.
            webview.staticUrl = url!!
            webview.loadUrl(url)
        }
        // Without a URL extra the transparent web view is shown with nothing loaded.
        setContentView(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this activity and returns to whatever screen started it.
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
