/*
 * Lets the user draw a signature and keeps the drawing across pause and resume by writing it to a
 * temporary cache file through the presenter. onPause saves the current bitmap, onResume loads it
 * back into the drawing area, and onDestroy deletes the file. The accept button belongs to the
 * host activity: it is looked up after the view is created, starts disabled, and is then switched
 * by the signature area's callback, the clear button and the result of reloading in onResume.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.SignatureFragmentBinding
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentSignatureContract
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentSignaturePresenter

class InformedConsentSignatureFragment: Fragment(R.layout.signature_fragment),
    InformedConsentSignatureContract.View {

    private val binding: SignatureFragmentBinding by viewBinding(SignatureFragmentBinding::bind)

    private lateinit var presenter: InformedConsentSignatureContract.Presenter

    private var acceptButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so its presenter, across configuration changes, so onCreate and
        // onDestroy do not run again then and the cache file is not deleted by a rotation.
        retainInstance = true
        // The presenter reads and writes the signature at SIGNATURE_TEMP_PATH, so both lifecycle
        // callbacks below share that one file.
        presenter = InformedConsentSignaturePresenter(this, SIGNATURE_TEMP_PATH)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.deleteSignatureCacheFile()
    }

    override fun onPause() {
        super.onPause()
        val bitmap = binding.signatureArea.getBitmap()
        // Nothing is written when the area returns no bitmap, and this code then leaves any
        // earlier cache file in place.
        if (bitmap != null) presenter.saveBitmapToCache(bitmap)
    }

    override fun onResume() {
        super.onResume()
        val bitmap = presenter.getBitmapFromPath()
        bitmap?.let { binding.signatureArea.loadSavedBitmap(it) }
        // The button follows whether a cached drawing was found: a signature saved in onPause
        // enables it again, and no file keeps it disabled.
        acceptButton!!.isEnabled = bitmap != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(R.string.signature_add)

        // Runs in the activity's lifecycle scope because the button is in the activity's layout,
        // and it starts once the activity is at least CREATED.
        requireActivity().lifecycleScope.launchWhenCreated {
            val acceptButton = requireActivity().findViewById<View>(R.id.informedConsentAcceptButton)

            acceptButton!! .also {
                it.isEnabled = false
                this@InformedConsentSignatureFragment.acceptButton = it
            }

            // The callback's Boolean is used directly as the enabled state, so the button turns on
            // only while the area reports a signature.
            binding.signatureArea.setSignedCallback { signature ->
                this@InformedConsentSignatureFragment.acceptButton!!.isEnabled = signature
            }
            binding.clearButton.setOnClickListener {
                this@InformedConsentSignatureFragment.acceptButton!!.isEnabled = false
                binding.signatureArea.clearSignature()

                // Also removes the cache file, so the erased drawing is not reloaded from it on
                // the next resume.
                presenter.deleteSignatureCacheFile()
            }
        }
    }

    /**
     * The presenter is built in onCreate, so the one passed here is ignored.
     */
    override fun setPresenter(presenter: InformedConsentSignatureContract.Presenter) {
        //nothing to do
    }

    companion object {
        @JvmField
        val SIGNATURE_TEMP_PATH = lanterenXS.getInstance().cachePath + "/sig.tmp"
        @JvmField
        val SIGNATURE_PERSISTENT_PATH = lanterenXS.getInstance().getRootPath() + "/signature.png"
    }
}
