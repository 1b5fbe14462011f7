/*
 * Shows an overview of third party apps as a padded column whose inner column hosts content from
 * the caller. If no content is given, the default creates a web view in the AndroidView factory,
 * turns off links, the progress bar and swipe-to-refresh, and makes its background transparent. It
 * then loads overviewText as UTF-8 HTML. Because only a factory is passed, the HTML is loaded
 * once, when the view is created; no update step loads it again.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import android.content.Context
import android.graphics.Color

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.lanteren.xs.android.core.ui.LanterenWebView

/**
 * Composable showing an overview of third party apps.
 * By default the HTML [overviewText] is shown in a web view.
 */
@Composable
fun ThirdPartyOverview(
        overviewText: String,
        buttonContent: @Composable ColumnScope.() -> Unit = {
            AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory =
                            { context: Context ->
                                val result = LanterenWebView(context)
                                result.areLinksEnabled = false
                                result.isProgressBarEnabled = false
                                result.isSwipeToRefreshEnabled = false
                                result.setBackgroundColor(Color.TRANSPARENT)
                                result.loadData(
                                        overviewText,
                                        "text/html",
                                        "UTF-8"
                                )
                                result
                            }
            )
        }
) {
    // The 80 dp bottom padding, against 16 dp on the other sides, leaves extra space below the
    // content.
    Column(
            modifier =
                    Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 80.dp),
                    verticalArrangement = Arrangement.Top
    ) {
        // weight(1f) gives this column the height left in the outer column, so the default
        // fillMaxSize web view is sized to that space.
        Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
        ) {
            // Called in this column's ColumnScope, so the passed lambda can use column-only
            // modifiers such as weight.
            buttonContent()
        }

    }
}
