/*
 * Page that shows the study's informed-consent HTML in a transparent web view with 16dp margins,
 * titled informed_consent_title. The accept button is enabled as soon as the view is created.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.ui.LanterenWebView;
import com.rey.material.util.ThemeUtil;

public class InformedConsentFragment extends AcceptFragment {

    @BindView(R.id.webViewPlaceholder)
    LanterenWebView informedConsentWebView;
    @BindView(R.id.webViewRelativeLayout)
    RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first so the accept button is found; otherwise enableAcceptButton below returns
        // false and changes nothing.
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.webview, container, false);
        ButterKnife.bind(this, fragmentView);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        int margin = ThemeUtil.dpToPx(getContext(), 16);
        // Changes the existing layout params of the container in place.
        p.setMargins(margin, margin, margin, margin);
        // ARGB 0x00000000 is fully transparent, so the page background shows through.
        informedConsentWebView.setBackgroundColor(0x00000000);
        // HTML comes from the application singleton and is loaded as UTF-8 text/html.
        informedConsentWebView.loadData(lanterenXS.getInstance().getInformedConsentStudyHtmlValue(), "text/html", "UTF-8");
        getActivity().setTitle(R.string.informed_consent_title);
        enableAcceptButton(true);
        return fragmentView;
    }
}
