/*
 * Keeps finished strokes in an offscreen bitmap and the stroke in progress in a Path; onDraw
 * paints the bitmap and then the live path over it. Lifting the finger commits the path into the
 * bitmap and reports a signature. clearSignature erases both and reports none. ensureBitmap only
 * grows the bitmap and copies the old content across, so strokes survive a resize.
 */
package com.lanteren.xs.android.core.informedconsent.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A field to sign with a finger. The strokes are drawn into a bitmap of the view's size; the callback hears
 * whether something is signed.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // The stroke is 6 dp in pixels, e.g. 18 px at density 3.
        strokeWidth = 6f * resources.displayMetrics.density
    }
    private val path = Path()
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var signed = false
    private var signedCallback: ((Boolean) -> Unit)? = null

    /** The signature, or null while nothing is signed. */
    fun getBitmap(): Bitmap? = if (signed) bitmap else null

    fun loadSavedBitmap(saved: Bitmap) {
        // The bitmap is made at least as large as both the view and the saved image, so a saved
        // signature wider than the view is not cut off.
        ensureBitmap(maxOf(width, saved.width), maxOf(height, saved.height))
        // Existing strokes are erased first, so only the loaded signature remains.
        bitmap!!.eraseColor(Color.TRANSPARENT)
        canvas!!.drawBitmap(saved, 0f, 0f, null)
        setSigned(true)
        invalidate()
    }

    fun setSignedCallback(callback: (Boolean) -> Unit) {
        signedCallback = callback
    }

    fun clearSignature() {
        path.reset()
        // The bitmap keeps its size and is only cleared.
        bitmap?.eraseColor(Color.TRANSPARENT)
        setSigned(false)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A smaller size keeps the larger bitmap.
        ensureBitmap(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Other actions return false and skip the redraw.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                // Makes sure a canvas exists before it is used below.
                ensureBitmap(width, height)
                // The path is drawn into the bitmap and then reset, so onDraw stops drawing it as
                // the live stroke.
                canvas!!.drawPath(path, paint)
                path.reset()
                setSigned(true)
            }
            else -> return false
        }
        invalidate()
        return true
    }

    private fun ensureBitmap(w: Int, h: Int) {
        val old = bitmap
        if (old != null && old.width >= w && old.height >= h) return
        // Each side is the larger of the requested and old size, and at least 1 px, because
        // createBitmap rejects 0. E.g. old 800x400 and a request of 600x500 give 800x500.
        val created = Bitmap.createBitmap(maxOf(w, old?.width ?: 1, 1), maxOf(h, old?.height ?: 1, 1), Bitmap.Config.ARGB_8888)
        // The old content is copied to the top-left of the new bitmap.
        canvas = Canvas(created).also { c -> old?.let { c.drawBitmap(it, 0f, 0f, null) } }
        bitmap = created
    }

    private fun setSigned(value: Boolean) {
        signed = value
        // The callback hears every change, including a repeated true after each stroke.
        signedCallback?.invoke(value)
    }
}
