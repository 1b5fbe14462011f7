/*
 * Wraps Compose content in a MaterialTheme built from the current context's AppCompat theme. It
 * keeps that theme's colors and typography, but replaces body1 with a fixed sans-serif style.
 */
package com.lanteren.xs.android.core.informedconsent.views.helper

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.google.accompanist.themeadapter.appcompat.createAppCompatTheme

@Composable
fun LanterenComposeTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val (resolvedColors, resolvedTypography) = context.createAppCompatTheme()

    // The colors must resolve from the AppCompat theme, or this throws. Missing typography instead
    // falls back to the Material defaults.
    val colors = resolvedColors!!
    val baseTypography = resolvedTypography ?: Typography()

    val fontFamily = FontFamily.SansSerif
    val body1Style = TextStyle(
        fontSize = 15.9.sp,
        fontWeight = FontWeight(410),
        fontFamily = fontFamily,
        letterSpacing = 0.sp
    )

    MaterialTheme(
        colors = colors,
        typography = baseTypography.copy(body1 = body1Style),
        content = content
    )
}
