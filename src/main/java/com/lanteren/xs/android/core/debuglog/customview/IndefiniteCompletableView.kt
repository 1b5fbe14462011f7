/*
 * A frame layout that shows a text label beside an indefinite progress bar, fades in a done image
 * and a show-file button when finished, and opens a file as plain text when that button is
 * clicked. The init block reads the label from the progressText styled attribute, inflates the
 * layout into this view and binds its children. startProgress and finishProgress then drive the
 * bar through the held binding. The binding is cleared on detach, and after that both calls do
 * nothing. The click handler reads filePath when the button is clicked, so the path can be set
 * after construction.
 */
package com.lanteren.xs.android.core.debuglog.customview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.IndefiniteFinishableBinding
import java.io.File

class IndefiniteCompletableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Read once during construction; it is empty when no attributes are given or progressText is
     * not set.
     */
    private val text: String

    private var binding: IndefiniteFinishableBinding? = null

    init {
        val theme = context.theme

        // attrs is null when the view is built from code, so no typed array is obtained and the
        // label stays empty.
        val a = attrs?.let {
            theme.obtainStyledAttributes(
                it,
                R.styleable.IndefiniteCompletableView, 0, 0
            )
        }

        text = if (a != null) {
            // The finally block recycles the typed array even if reading the attribute throws.
            try {
                a.getString(R.styleable.IndefiniteCompletableView_progressText) ?: ""
            } finally {
                a.recycle()
            }
        } else {
            ""
        }

        // Inflating with this as the root attaches the layout as a child, so getChildAt(0) is the
        // inflated root that the binding wraps.
        LayoutInflater.from(context).inflate(R.layout.indefinite_finishable, this)

        binding = IndefiniteFinishableBinding.bind(getChildAt(0)).also {
            with(it) {
                indefiniteCompletableText.setBackgroundColor(resources.getColor(R.color.mediainformation_background))
                indefiniteCompletableText.text = text

                indefiniteCompletableShowFile.setOnClickListener {
                    // A null path at click time makes the click do nothing.
                    val currentPath = filePath ?: return@setOnClickListener

                    // getUriForFile throws IllegalArgumentException if the file lies outside the
                    // paths configured for this provider authority.
                    val path =
                        FileProvider.getUriForFile(
                            context,
                            "com.lanteren.xs.android.core.utils.file.LanterenFileProvider",
                            File(currentPath)
                        )

                    context.grantUriPermission(
                        context.packageName,
                        path,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )

                    // The read-grant flag on the view intent lets the receiving app read the
                    // content URI; startActivity throws ActivityNotFoundException if no app
                    // handles text/plain.
                    val intentShare: Intent =
                        Intent(Intent.ACTION_VIEW).setDataAndType(
                            path,
                            "text/plain"
                        ).setFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    context.startActivity(intentShare)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The binding is not recreated on reattach, so startProgress and finishProgress become
        // no-ops from here on.
        binding = null
    }

    var filePath: String? = null

    /**
     * Stops the bar and fades the done image and the button from 0 to 1 over 500 ms. The bar is
     * hidden only after the image's fade ends. A repeated call restarts both fades from alpha 0.
     */
    fun finishProgress() {
        binding?.let {
            with(it) {
                indefiniteCompletableProgressBar.stop()
                indefiniteCompletableProgressFinishedImage.apply {
                    alpha = 0f
                    visibility = VISIBLE

                    animate()
                        .alpha(1f)
                        .setDuration(500)
                        .setListener(FinishProgressListener(it))
                        .start()
                }

                indefiniteCompletableShowFile.apply {
                    alpha = 0f
                    visibility = VISIBLE

                    animate()
                        .alpha(1f)
                        .setDuration(500)
                        .setListener(null)
                        .start()
                }
            }
        }
    }

    /**
     * It holds the binding itself, so the bar is still hidden if the view's binding field is
     * cleared during the fade.
     */
    private class FinishProgressListener(private val indefiniteFinishableBinding: IndefiniteFinishableBinding): AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            indefiniteFinishableBinding.indefiniteCompletableProgressBar.visibility = View.GONE
        }
    }

    fun startProgress() {
        binding?.indefiniteCompletableProgressBar?.start()
    }
}
