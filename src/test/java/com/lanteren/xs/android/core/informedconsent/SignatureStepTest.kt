/*
 * Drives the signature area of an inflated SignatureFragmentBinding with synthetic touches, then
 * sends the drawing through InformedConsentSignaturePresenter's cache file and back. The area
 * reports each change between signed and unsigned through its callback, and the test collects
 * those reports in order. The presenter writes, reads and deletes one file at the path it is
 * given. Order matters here: the bitmap is cached before clearSignature empties the area, and
 * loading from the path only works while that file exists.
 */
package com.lanteren.xs.android.core.informedconsent

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.lanteren.xs.android.core.databinding.SignatureFragmentBinding
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentSignatureContract
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentSignaturePresenter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The signature step: a stroke signs, the presenter keeps the drawing in its cache file, clearing unsigns. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignatureStepTest {

    @Test
    fun aStrokeSignsAndTheCachedSignatureComesBack() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val binding = SignatureFragmentBinding.inflate(android.view.LayoutInflater.from(context))
        val area = binding.signatureArea
        // The view is measured and laid out by hand at 300 by 200 because no window attaches it,
        // so it would otherwise have no size to draw into.
        area.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        area.layout(0, 0, 300, 200)
        val signed = mutableListOf<Boolean>()
        area.setSignedCallback { signed += it }
        // An untouched area yields no bitmap, and clearSignature returns it to this state below.
        assertNull(area.getBitmap())

        val t = SystemClock.uptimeMillis()
        // One horizontal stroke at y = 100 goes down at x = 10, moves to 150 and lifts at 290, all
        // inside the 300-wide area and with one shared timestamp.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 290f)) {
            area.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100f, 0))
        }
        // Three touch events give a single true, so the callback reports the change into the
        // signed state, not each event.
        assertEquals(listOf(true), signed)

        val cache = File(context.cacheDir, "sig.tmp")
        // The presenter's view does nothing; these calls only need the cache path.
        val presenter = InformedConsentSignaturePresenter(object : InformedConsentSignatureContract.View {
            override fun setPresenter(presenter: InformedConsentSignatureContract.Presenter) {}
        }, cache.path)
        presenter.saveBitmapToCache(area.getBitmap()!!)
        // Clearing reports false and drops the bitmap, which leaves the cached file as the only
        // copy of the drawing.
        area.clearSignature()
        assertEquals(listOf(true, false), signed)
        assertNull(area.getBitmap())

        area.loadSavedBitmap(presenter.getBitmapFromPath()!!)
        assertNotNull(area.getBitmap())
        presenter.deleteSignatureCacheFile()
        assertFalse(cache.exists())
        // Once the file is deleted, reading from the path gives null.
        assertNull(presenter.getBitmapFromPath())
    }
}
