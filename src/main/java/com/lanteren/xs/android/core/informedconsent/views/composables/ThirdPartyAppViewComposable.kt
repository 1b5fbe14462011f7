/*
 * Shows the informed-consent step for a third-party app: fixed and model-supplied text, then
 * checkboxes that send the user to install the app and, if the description asks for it, to grant a
 * permission. The installed and permission flags are delegated to the view model's state holders,
 * so writes here go straight to the model. A lifecycle observer checks the install status again on
 * every resume, which catches the user coming back from the install screen. The permission flag is
 * set from the activity result instead. Both checkboxes use one private wrapper that locks a box
 * once it is checked.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.lanteren.thirdparty.AudioClassifierInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppViewModel
import com.lanteren.xs.android.core.informedconsent.repository.ThirdPartyAppInstallationRepository
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

@Composable
fun ThirdPartyAppView(model: InformedConsentThirdPartyAppViewModel) {

    val horizontalPadding = 24.dp
    val verticalPadding = 80.dp
    val padding = 20.dp

    // Final padding is start 20dp, top 20dp, end 24dp, bottom 80dp. The horizontal and vertical
    // values only set the end and bottom edges.
    Column(
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(
            start = padding,
            top = padding,
            end = horizontalPadding,
            bottom = verticalPadding
        )
    ) {
        var isInstalled by model.isInstalled

        var hasUsageStatePermissions by model.hasPermissions
        val launcherUsageState =
            rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Only RESULT_OK counts as granted. Any other code, including a cancel, sets the
                // flag back to false.
                hasUsageStatePermissions = it.resultCode == Activity.RESULT_OK
            }

        val lifecycleOwner = LocalLifecycleOwner.current

        // The effect is keyed on the lifecycle owner. If the owner changes, the old observer is
        // removed and a new one is attached.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                // save if app is installed, when view is resumed
                if (event == Lifecycle.Event.ON_RESUME) {
                    // A newly added observer is brought up to the lifecycle's current state. So
                    // this check also runs once when the effect starts while the screen is already
                    // resumed, not only on later resumes.
                    isInstalled = model.isPackageInstalled()
                }
            }
            // Add the observer to the lifecycle
            lifecycleOwner.lifecycle.addObserver(observer)
            // When the effect leaves the Composition, remove the observer
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        Text(
            text = "You are starting a study which uses a enhancement delivered by the following third party app(s) developed by Example Labs:",
            modifier = Modifier.padding(bottom = 16.dp)
        )
        Text(
            text = model.thirdPartyAppDescription.thirdPartyDescription,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        Text(
            text = stringResource(id = R.string.third_party_app_optional, model.thirdPartyAppDescription.thirdPartyName),
            modifier = Modifier.padding(bottom = 16.dp)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The new checked value is ignored and the install screen is opened. The box turns
            // checked only after a later resume finds the package installed.
            LanterenCheckBox(
                checked = isInstalled,
                onCheckedChange = { model.showInstallAppScreen() }
            )
            Text(
                text = stringResource(id = R.string.third_party_app_install_app),
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        // The permission row is built only when the description asks for a permission. Otherwise
        // only the install row is shown.
        if(model.thirdPartyAppDescription.needsPermission) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LanterenCheckBox(
                    checked = hasUsageStatePermissions,
                    onCheckedChange = { launcherUsageState.launch(model.getPermissionIntent()) }
                )
                Text(
                    text = stringResource(id = R.string.third_party_permission),
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
        }
    }
}

// Checked boxes are disabled, so a finished step cannot be undone
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun LanterenCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Turning off minimum-touch-target enforcement stops the checkbox from being padded out to the
    // standard interactive size. This keeps it close to its label.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        // Checked implies disabled, so a checked box is always drawn in the disabled colour. Only
        // unchecked boxes use the darker unchecked grey.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.scale(0.9037f),
            enabled = !checked,
            colors = CheckboxDefaults.colors(
                uncheckedColor = Color(100, 100, 100),
                disabledColor = Color(211, 211, 211)
            )
        )
    }
}


/**
 * The preview builds a real view model and installation repository from the preview's context. The
 * install check on resume therefore runs against that context.
 */
@Preview
@Composable
fun ThirdPartyAppViewPreview() {
    ThirdPartyAppView(
        InformedConsentThirdPartyAppViewModel(
        ThirdPartyDescription<AudioClassifierInitialData>("TEST", "This app records audio and classifies the audio input.", "", "", true, AudioClassifierInitialData()),
        ThirdPartyAppInstallationRepository(LocalContext.current)
        )
    )
}
