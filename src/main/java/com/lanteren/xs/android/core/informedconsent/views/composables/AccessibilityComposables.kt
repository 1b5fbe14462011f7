/*
 * Builds the accessibility step of the informed-consent flow as a Compose screen. The top area
 * shows caller-supplied content, by default a web view rendering the view model's HTML, and fills
 * the height left over by the footer. The footer text depends on the view model's permission
 * state. While that state is false, it also offers a continue action and a shortcut to the system
 * accessibility settings. Returning from settings re-runs the supplied check and writes the result
 * back into the same state, so the footer updates. Two previews render the false and true states
 * with plain text in place of the web view.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.fragments.AccessibilityViewModel
import com.lanteren.xs.android.core.ui.LanterenWebView

@Composable
fun AccessibilityView(
    viewModel: AccessibilityViewModel,
    content: (@Composable ColumnScope.() -> Unit) = {
        AndroidView(
            factory = { context ->
                LanterenWebView(context).apply {
                    // The web view only displays the HTML passed in, so link handling, the
                    // progress bar and swipe-to-refresh are turned off, and a transparent
                    // background lets the screen's own background show through.
                    areLinksEnabled = false
                    isProgressBarEnabled = false
                    isSwipeToRefreshEnabled = false
                    setBackgroundColor(Color.TRANSPARENT)
                    // The HTML is read once, when the view is created by the factory, so later
                    // changes to viewModel.html are not reloaded.
                    loadData(viewModel.html, "text/html", "UTF-8")
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    },
    checkAccessibilitySetting: () -> Boolean,
    triggerNavigation: () -> Unit,
) {
    val permissionState = viewModel.permissionState
    // Re-check the setting when the user returns from the system accessibility settings
    val accessibilityLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.permissionState.value = checkAccessibilitySetting()
    }
    Column(
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 80.dp)
    ) {
        // weight(1f) gives the content whatever height the divider and footer leave, which keeps
        // the footer anchored at the bottom however long the content is.
        Column(modifier = Modifier.weight(1f)) {
            content()
        }
        Divider(modifier = Modifier.padding(top = 16.dp, bottom = 16.dp))
        Column {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The message resource is chosen from the current permission state, so the text
                // changes whenever the launcher callback updates it.
                Text(
                    text = stringResource(if (permissionState.value) R.string.accessibilty_off_text_turn_on else R.string.accessibilty_off_text_turned_off),
                    modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
                    fontSize = 16.sp,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center
                )
            }
            // Both buttons appear only while the state is false; once the check reports true, only
            // the message remains.
            if (!permissionState.value) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Button(onClick = triggerNavigation) {
                        Text(text = stringResource(R.string.accessibility_button_continue))
                    }
                    // The settings screen is launched for a result only so that its return
                    // triggers the callback above; the result itself is ignored.
                    Button(onClick = {
                        accessibilityLauncher.launch(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    }) {
                        Text(text = stringResource(R.string.accessibility_button_open_settings))
                    }
                }
            }
        }
    }
}


@Preview
@Composable
fun AccessibilityViewPreviewTurnedOff() {
    // The empty HTML is never loaded, because the preview replaces the content slot with plain
    // text and no web view is created.
    val model = AccessibilityViewModel(false, "")
    AccessibilityView(
        model,
        content = { Text(text = "Accessibility information") },
        checkAccessibilitySetting = { false },
        triggerNavigation = {}
    )
}

@Preview
@Composable
fun AccessibilityViewPreviewTurnedOn() {
    val model = AccessibilityViewModel(true, "")
    AccessibilityView(
        model,
        content = { Text(text = "Accessibility information") },
        checkAccessibilitySetting = { false },
        triggerNavigation = {}
    )
}
