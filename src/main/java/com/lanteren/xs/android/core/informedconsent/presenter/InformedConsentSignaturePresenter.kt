/*
 * Keeps the drawn signature at a fixed temporary path: it saves it as PNG, reads it back if the
 * file exists, and deletes it. The decoder is a constructor parameter that defaults to
 * BitmapFactory.decodeFile.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentSignatureContract
import java.io.File

class InformedConsentSignaturePresenter(
	val view: InformedConsentSignatureContract.View, private val signatureTempPath: String,
	private val decodeFileLambda: (String) -> Bitmap? = { BitmapFactory.decodeFile(it) }
) :
	InformedConsentSignatureContract.Presenter {
	override fun start() {
		// nothing to do
	}

	override fun stop() {
		// nothing to do
	}

	override fun getBitmapFromPath(): Bitmap? {
		// A missing file returns null without calling the decoder.
		return if (File(signatureTempPath).exists()) {
			decodeFileLambda(signatureTempPath)
		} else {
			null
		}
	}

	override fun saveBitmapToCache(bitmap: Bitmap) {
		// Overwrites any existing file; use closes the stream even when compress throws.
		java.io.FileOutputStream(File(signatureTempPath)).use {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
		}
	}

	override fun deleteSignatureCacheFile() {
		// The delete result is ignored, so a missing file raises no error.
		File(signatureTempPath).delete()
	}

}
