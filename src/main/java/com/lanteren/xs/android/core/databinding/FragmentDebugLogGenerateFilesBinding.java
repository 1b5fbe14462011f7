/*
 * Inflates or binds the debug-log file-generation screen, a ConstraintLayout holding six
 * IndefiniteCompletableView widgets for device exit reasons, device information, issue, logcat,
 * lanteren and variables logs. bind looks each one up by id in the order the fields are declared
 * and breaks out at the first one missing, so a binding is built only when all six exist. The
 * failure path turns the recorded id into its resource name for the exception message. Both
 * inflate overloads inflate without attaching and finish with bind.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.debuglog.customview.IndefiniteCompletableView;

public final class FragmentDebugLogGenerateFilesBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final IndefiniteCompletableView indefiniteDeviceExitReasons;

    public final IndefiniteCompletableView indefiniteDeviceInformationLog;

    public final IndefiniteCompletableView indefiniteIssueLog;

    public final IndefiniteCompletableView indefiniteLogcatLog;

    public final IndefiniteCompletableView indefiniteLanterenLog;

    public final IndefiniteCompletableView indefiniteVariablesLog;

    private FragmentDebugLogGenerateFilesBinding(ConstraintLayout rootView,
            IndefiniteCompletableView indefiniteDeviceExitReasons,
            IndefiniteCompletableView indefiniteDeviceInformationLog,
            IndefiniteCompletableView indefiniteIssueLog,
            IndefiniteCompletableView indefiniteLogcatLog,
            IndefiniteCompletableView indefiniteLanterenLog,
            IndefiniteCompletableView indefiniteVariablesLog) {
        this.rootView = rootView;
        this.indefiniteDeviceExitReasons = indefiniteDeviceExitReasons;
        this.indefiniteDeviceInformationLog = indefiniteDeviceInformationLog;
        this.indefiniteIssueLog = indefiniteIssueLog;
        this.indefiniteLogcatLog = indefiniteLogcatLog;
        this.indefiniteLanterenLog = indefiniteLanterenLog;
        this.indefiniteVariablesLog = indefiniteVariablesLog;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentDebugLogGenerateFilesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentDebugLogGenerateFilesBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root take the parent's layout
        // params. The conditional add is the only place it joins parent, and it needs parent
        // non-null.
        View root = inflater.inflate(R.layout.fragment_debug_log_generate_files, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDebugLogGenerateFilesBinding bind(View rootView) {
        // Each lookup records its id so the error can name the missing view.
        int id;
        missingId: {
            // Order matters for reporting. For example, if indefinite_issue_log and
            // indefinite_logcat_log are both missing, the third check breaks first and only the
            // issue log's id is named.
            id = R.id.indefinite_device_exit_reasons;
            IndefiniteCompletableView indefiniteDeviceExitReasons = ViewBindings.findChildViewById(rootView, id);
            if (indefiniteDeviceExitReasons == null) {
                break missingId;
            }

            id = R.id.indefinite_device_information_log;
            IndefiniteCompletableView indefiniteDeviceInformationLog = ViewBindings.findChildViewById(rootView, id);
            if (indefiniteDeviceInformationLog == null) {
                break missingId;
            }

            id = R.id.indefinite_issue_log;
            IndefiniteCompletableView indefiniteIssueLog = ViewBindings.findChildViewById(rootView, id);
            if (indefiniteIssueLog == null) {
                break missingId;
            }

            id = R.id.indefinite_logcat_log;
            IndefiniteCompletableView indefiniteLogcatLog = ViewBindings.findChildViewById(rootView, id);
            if (indefiniteLogcatLog == null) {
                break missingId;
            }

            id = R.id.indefinite_lanteren_log;
            IndefiniteCompletableView indefiniteLanterenLog = ViewBindings.findChildViewById(rootView, id);
            if (indefiniteLanterenLog == null) {
                break missingId;
            }

            id = R.id.indefinite_variables_log;
            IndefiniteCompletableView indefiniteVariablesLog = ViewBindings.findChildViewById(rootView, id);
            if (indefiniteVariablesLog == null) {
                break missingId;
            }

            // The cast assumes the root is a ConstraintLayout. It runs only after all six lookups,
            // so missing children are reported before a wrong root type.
            return new FragmentDebugLogGenerateFilesBinding((ConstraintLayout) rootView,
                    indefiniteDeviceExitReasons, indefiniteDeviceInformationLog, indefiniteIssueLog,
                    indefiniteLogcatLog, indefiniteLanterenLog, indefiniteVariablesLog);
        }
        // getResourceName gives a package-qualified name, such as one ending in
        // :id/indefinite_variables_log, which concat appends to the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
