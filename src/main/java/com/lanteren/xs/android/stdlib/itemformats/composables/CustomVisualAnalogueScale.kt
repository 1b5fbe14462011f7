/*
 * Draws a horizontal integer slider: a track, a round thumb and an optional value tooltip, all
 * centred in one box and moved sideways by a shared pixel offset. Taps on the track and taps or
 * drags on the thumb all pass an offset to one mapping, which clamps it, turns it into an integer
 * in the range and reports it through onValueChange. A touch flag drives the tooltip's fade, and a
 * timer coroutine clears that flag half a second after release. A preview wires the slider to
 * hoisted state.
 */
package com.lanteren.xs.android.stdlib.itemformats.composables

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun CustomSlider(
    value: Int,
    range: IntRange,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 12.dp,
    trackColor: Color = Color(0xFFCFD8DC),
    thumbColor: Color = MaterialTheme.colorScheme.primary,
    thumbRadius: Dp = 16.dp,
    hidden: Boolean,
    showTooltip: Boolean,
    focusedThumbRadius: Dp = 16.dp
) {
    // These are seeded from the parameters only on first composition, because remember has no key,
    // so later value or hidden arguments don't reset them. Once any touch runs setValue, the thumb
    // stays shown.
    var _hidden by remember { mutableStateOf(hidden) }
    var _value by remember { mutableStateOf(value) }
    var thumbRadiusNew by remember { mutableStateOf(thumbRadius) }
    var isTouched by remember { mutableStateOf(false) }
    var fadeOutJob by remember { mutableStateOf<Job?>(null) }
    val coroutineScope = rememberCoroutineScope()

    val targetValue = if (isTouched) 1f else 0f
    // The alpha springs to 1 while touched and back to 0 afterwards; a damping ratio of 1 keeps it
    // from overshooting.
    val toolTipAlpha by animateFloatAsState(
        targetValue = targetValue,
        animationSpec = spring(dampingRatio = 1f, stiffness = 200f),
        label = "showToolTip",
    )

    // Hides the tooltip again shortly after the last touch
    val updateFade = suspend {
        // Cancelling the previous job means only the timer from the latest release can clear
        // isTouched.
        fadeOutJob?.cancel()
        fadeOutJob = coroutineScope.launch {
            delay(250 * 2L)
            isTouched = false
        }
    }

    // The height leaves room for twice the thumb diameter, plus 80dp when the tooltip shows. With
    // the default 16dp radius and a tooltip, that is 64 + 80 = 144dp.
    BoxWithConstraints(
        modifier = modifier.height(thumbRadius * 2 * 2 + if (showTooltip) 40.dp * 2 else 0.dp),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = false,
    ) {
        val valuePercent =
            (_value - range.first).toFloat() / (range.last - range.first).toFloat()
        // The offset is in pixels from the box centre, because children are centre-aligned. For a
        // width of 400px, range 0..10 and value 2: 0.2 * 400 - 200 = -120. It is rebuilt from
        // _value whenever the width changes.
        var offsetX by remember(constraints.maxWidth) {
            mutableStateOf(constraints.maxWidth / 2f - (constraints.maxWidth - valuePercent * constraints.maxWidth))
        }
        // Clamps the offset to half the width on either side, then maps it back. For example, -120
        // on 400px gives (80 / 400) * 10 + 0 = 2, and 0 gives 5.
        val setValue: (Float) -> Unit = { currentOffset ->
            val maxWidthPx = constraints.maxWidth.toFloat()
            _hidden = false
            offsetX = currentOffset.coerceIn(-maxWidthPx / 2, maxWidthPx / 2)
            val newValue =
                ((((offsetX + maxWidthPx / 2) / (maxWidthPx)) * (range.last - range.first))
                        + range.first).roundToInt()
            _value = newValue
            onValueChange(newValue)
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(trackHeight)
                .background(trackColor)
                .pointerInput(constraints.maxWidth) {
                    // Press positions are measured from the track's left edge, so half the width
                    // is subtracted. The value jumps on press, but the fade timer starts only
                    // after release. The maxWidth key restarts this handler so it reads the new
                    // width.
                    detectTapGestures(onPress = { offset ->
                        isTouched = true
                        setValue(offset.x - constraints.maxWidth / 2f)
                        tryAwaitRelease()
                        updateFade()
                    })
                }
                // Tag added to the slider track for testing
                .testTag("Slider")
        )

        if (!_hidden) {
            Box(
                modifier = Modifier
                    .size(thumbRadiusNew * 2)
                    .offset { IntOffset(offsetX.roundToInt(), 0) }
                    .clip(CircleShape)
                    .background(thumbColor)
                    .pointerInput(constraints.maxWidth) {
                        // A tap leaves the offset as it is, but after release it reports the value
                        // again and starts the fade.
                        detectTapGestures(onPress = {
                            isTouched = true
                            tryAwaitRelease()
                            updateFade()
                            setValue(offsetX)
                        })
                    }
                    .pointerInput(constraints.maxWidth) {
                        // While dragging, the thumb grows to the focused radius and each move
                        // cancels any pending fade. Ending the drag clears isTouched at once, with
                        // no delay.
                        detectHorizontalDragGestures(
                            onDragStart = {
                                thumbRadiusNew = focusedThumbRadius
                                isTouched = true
                            },
                            onDragEnd = {
                                thumbRadiusNew = thumbRadius
                                isTouched = false
                            },
                            onHorizontalDrag = { change, dragAmount ->
                                fadeOutJob?.cancel()
                                change.consume()
                                setValue(offsetX + dragAmount)
                            }
                        )
                    }
                    .animateContentSize()
                    // Tag added to the thumb for testing
                    .testTag("Thumb")
            )

            if (showTooltip) {
                Box(
                    modifier = Modifier
                        .size(50.dp, 40.dp)
                        .offset { IntOffset(x = offsetX.roundToInt(), y = -150) }
                        .clip(RoundedCornerShape(8.dp))
                        .background(thumbColor.copy(alpha = toolTipAlpha))
                        // Tag added to the tooltip overlay
                        .testTag("Tooltip")
                )
                // Text to show tip
                Text(
                    modifier = Modifier.offset { IntOffset(x = offsetX.roundToInt(), y = -150) },
                    text = _value.toString(),
                    color = Color.White,
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewCustomSlider() {
    // The preview holds the value in its own state and feeds each change back in.
    var value by remember { mutableStateOf(2) }
    CustomSlider(
        value = value,
        range = 0..10,
        onValueChange = { value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        hidden = false,
        showTooltip = true,
    )
}
