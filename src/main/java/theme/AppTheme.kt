package theme

import androidx.compose.runtime.Composable
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme

/** The app's Compose theme: the Material colours and type of the hosting activity's AppCompat theme. */
@Composable
fun AppTheme(content: @Composable () -> Unit) = LanterenComposeTheme(content)
