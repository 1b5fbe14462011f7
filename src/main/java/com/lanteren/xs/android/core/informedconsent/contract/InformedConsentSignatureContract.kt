package com.lanteren.xs.android.core.informedconsent.contract

import android.graphics.Bitmap
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

/**
 * The signature step: the presenter keeps the drawn signature in a cache file while the screen is away.
 */
interface InformedConsentSignatureContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {
        fun getBitmapFromPath(): Bitmap?
        fun saveBitmapToCache(bitmap: Bitmap)
        fun deleteSignatureCacheFile()
    }
}
