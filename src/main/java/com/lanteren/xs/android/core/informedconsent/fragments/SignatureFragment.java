/*
 * Collects a signature and enables accept only while the signature view reports that something is
 * signed. The clear button empties the signature, which leads the view to report through the same
 * listener. The drawing is saved as a picture on pause and on accept and reloaded on resume, so it
 * survives leaving the page.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.SignatureView;

public class SignatureFragment extends AcceptFragment {

    @BindView(R.id.clearButton)
    ImageButton clearButton;

    @BindView(R.id.signatureArea)
    SignatureView signatureView;

    /**
     * Kept so the bindings can be released in onDestroyView.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.signature_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Accept starts disabled until the view reports a signature.
        enableAcceptButton(false);
        signatureView.setSignatureChangedListener(new SignatureView.SignatureChangedListener() {
            @Override
            public void isSigned(boolean signed) {
                SignatureFragment.this.enableAcceptButton(signed);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearSignature();
            }
        });

        getActivity().setTitle(R.string.signature_title);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the picture saved in onPause when the fragment comes back.
        signatureView.loadSignaturePicture();
    }

    @Override
    public void onPause() {
        super.onPause();

        signatureView.saveSignatureAsPicture();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields, so they are null after the view is destroyed.
        unbinder.unbind();
    }

    @Override
    public boolean onAccept() {
        // Accept succeeds only if the signature picture is saved.
        return signatureView.saveSignatureAsPicture();
    }
}
