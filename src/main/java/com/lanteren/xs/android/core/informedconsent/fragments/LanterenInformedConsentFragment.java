/*
 * Shows the app's informed consent HTML in a transparent web view together with a checkbox for the
 * crash-report preference, and enables the accept button at once. The checkbox starts from the
 * stored preference, defaulting to checked when none is stored. Clicking it opens a confirmation
 * dialog: confirming stores the new state and ends the process, while cancelling undoes the click.
 * The checkbox is hidden when the flavor has no permission for it.
 */
package com.lanteren.xs.android.core.informedconsent.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.PreferencesActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.ui.LanterenWebView;

public class LanterenInformedConsentFragment extends AcceptFragment {

    @BindView(R.id.webViewPlaceholder)
    LanterenWebView informedConsentWebView;

    @BindView(R.id.crashSwitch)
    CheckBox crashCheckbox;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Captured so the nested listeners can reach this fragment's context and views.
        final LanterenInformedConsentFragment fragment = this;

        View rootView = inflater.inflate(R.layout.webview_informedconsent_lanteren, container, false);
        ButterKnife.bind(this, rootView);
        informedConsentWebView.setBackgroundColor(Color.TRANSPARENT);
        informedConsentWebView.loadData(lanterenXS.getInstance().getInformedConsentAppHtmlValue(), "text/html", "UTF-8");

        // Falls back to true when the crash-report key has never been written.
        crashCheckbox.setChecked((PreferenceManager.getDefaultSharedPreferences(this.getContext())).getBoolean(PreferencesActivity.KEY_CRASH_REPORTS, true));
        // A click has already toggled the checkbox when this runs, so the view's checked state is
        // the value the user is asking for.
        crashCheckbox.setOnClickListener(view -> {

            Context context = fragment.getContext();

            PreferencesActivity.showCrashReportDialog(
                    context,
                    (dialog, which) -> {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(PreferencesActivity.KEY_CRASH_REPORTS, ((CheckBox) view).isChecked());
                        // commit writes synchronously, so the value is on disk before the process
                        // is killed on the next line; an asynchronous write could be lost.
                        editor.commit();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    },
                    (dialog, which) -> {
                        // Reverts the toggle that the click made before the dialog appeared.
                        crashCheckbox.setChecked(!crashCheckbox.isChecked());
                        dialog.dismiss();
                    }
            );
        });

        getActivity().setTitle(R.string.informed_consent_title);

        if (!lanterenXS.getInstance().flavorHasPermission()) {
            // INVISIBLE keeps the checkbox's space in the layout, unlike GONE.
            crashCheckbox.setVisibility(View.INVISIBLE);
        }
        // Accept needs nothing further on this page, so it is enabled unconditionally.
        enableAcceptButton(true);

        return rootView;
    }

}
