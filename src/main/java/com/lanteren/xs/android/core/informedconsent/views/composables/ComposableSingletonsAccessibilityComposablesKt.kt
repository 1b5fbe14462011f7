/*
 * Holds four composable lambdas as fixed values, each showing one string resource as text. The two
 * row-scoped ones show the plain and collapsed labels at 16 sp with letter spacing set to 0 sp.
 * The two column-scoped ones both show the accessible label in the default style.
 */
package com.lanteren.xs.android.core.informedconsent.views.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.lanteren.xs.android.core.R

internal object `ComposableSingletons$AccessibilityComposablesKt` {
    /**
     * As an object property, this lambda is created once, so every caller shares the same instance
     * instead of building a new one on each composition.
     */
    internal val `lambda$1075371714`: @Composable RowScope.() -> Unit = {
        val string = stringResource(R.string.accReadStudyPlain)
        val NoLinkInTalkBack = 0.sp
        Text(
            string,
            letterSpacing = NoLinkInTalkBack,
            fontSize = 16.sp
        )
    }

    internal val `lambda$1447395265`: @Composable ColumnScope.() -> Unit = {
        Text(stringResource(R.string.accReadStudyAccessible))
    }

    /**
     * Same as the first lambda except for the string resource.
     */
    internal val `lambda$-1199416903`: @Composable RowScope.() -> Unit = {
        val string = stringResource(R.string.accReadStudyCollapsed)
        val NoLinkInTalkBack = 0.sp
        Text(
            string,
            letterSpacing = NoLinkInTalkBack,
            fontSize = 16.sp
        )
    }

    internal val `lambda$-1227572223`: @Composable ColumnScope.() -> Unit = {
        Text(stringResource(R.string.accReadStudyAccessible))
    }
}
