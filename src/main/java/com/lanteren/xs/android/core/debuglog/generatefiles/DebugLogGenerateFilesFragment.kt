/*
 * A fragment that runs debug log generation and shows one progress row per generated file. It
 * builds its presenter in onCreate, starts generation on the first onResume and marks each row
 * done when the presenter reports it through a finish callback. Because the instance is retained,
 * the presenter and the finished flags outlive a recreated view, and onResume replays
 * finishProgress on the new rows. The activity's floating button sends the files through the
 * presenter and is enabled either from the flags or by showSendButton.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.FragmentDebugLogGenerateFilesBinding
import com.lanteren.xs.android.core.fragments.ProgressDialogFragment
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.getAllExitInfos
import by.kirich1409.viewbindingdelegate.viewBinding

class DebugLogGenerateFilesFragment: Fragment(R.layout.fragment_debug_log_generate_files), DebugLogGenerateFilesContract.View {
    private lateinit var presenter: DebugLogGenerateFilesContract.Presenter

    /**
     * Each flag is set only in its finish callback. The flags are read by onResume to restore rows
     * and when the send button's enabled state is set.
     */
    private var issueFinished: Boolean = false
    private var logcatFinished: Boolean = false
    private var lanterenLogFinished: Boolean = false
    private var variablesLogFinished: Boolean = false
    private var deviceInfoFinshed: Boolean = false
    private var exitReasonsFinished: Boolean = false

    /**
     * This is read when the fragment object is constructed, so the application instance must
     * already exist by then.
     */
    private val debugLogsPath = lanterenXS.getInstance().debugLogsPath

    /**
     * guards against starting the file generation more than once
     * if [onResume] gets called repeatedly.
     */
    private var generationStarted = false

    private val binding: FragmentDebugLogGenerateFilesBinding by viewBinding(FragmentDebugLogGenerateFilesBinding::bind)

    /**
     * A single dialog instance, reused for every upload.
     */
    private val progressFragment = ProgressDialogFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This keeps this object, the presenter and the flags across configuration changes; only
        // the view is rebuilt.
        retainInstance = true

        presenter = DebugLogGenerateFilesPresenter(
            debugLogsPath,
            LogFileCreator(),
            FileUploader(),
            this
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter is stopped only on a real destroy and not during a configuration change,
        // so work in progress is not cancelled by a rotation.
        if (!requireActivity().isChangingConfigurations) {
            presenter.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        val args = DebugLogGenerateFilesFragmentArgs.fromBundle(requireArguments())
        val issue = args.issueDescription
        val binding = binding

        if (!generationStarted) {
            generationStarted = true
            // versionName!! throws if the package defines no version name.
            val packageInfo =
                requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            binding.indefiniteDeviceInformationLog.startProgress()

            presenter.startGeneratingFiles(issue, packageInfo.versionName!!)
        }

        // restore the finished states of the views when onResume runs again
        if (issueFinished) {
            binding.indefiniteIssueLog.finishProgress()
        }
        if (logcatFinished) {
            binding.indefiniteLogcatLog.finishProgress()
        }
        if (lanterenLogFinished) {
            binding.indefiniteLanterenLog.finishProgress()
        }
        if (variablesLogFinished) {
            binding.indefiniteVariablesLog.finishProgress()
        }
        if (deviceInfoFinshed) {
            binding.indefiniteDeviceInformationLog.finishProgress()
        }
        if (exitReasonsFinished) {
            binding.indefiniteDeviceExitReasons.finishProgress()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding
        with(binding) {
            // Paths are assigned up front, so each row's button can open its file as soon as that
            // button appears.
            indefiniteIssueLog.filePath = presenter.issueDescriptionPath
            indefiniteLogcatLog.filePath = presenter.logcatFilePath
            indefiniteLanterenLog.filePath = presenter.lanterenLogPath
            indefiniteVariablesLog.filePath = presenter.variablesPath
            indefiniteDeviceInformationLog.filePath = presenter.deviceInformationPath

            // Exit reasons exist only from Android R onward, so below that this row stays in its
            // layout-defined state and gets no path.
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)) {
                indefiniteDeviceExitReasons.visibility = View.VISIBLE

                indefiniteDeviceExitReasons.filePath = presenter.exitReasonsPath
            }
        }

        // The block runs once the activity is at least CREATED. The five flags do not include the
        // exit reasons flag. On a first open all are false, so the button starts disabled until
        // showSendButton or a later pass.
        requireActivity().lifecycleScope.launchWhenCreated {
            val fab = requireActivity().findViewById<FloatingActionButton>(R.id.fab)

            fab.isEnabled = issueFinished &&
                    logcatFinished &&
                    lanterenLogFinished &&
                    variablesLogFinished &&
                    deviceInfoFinshed

            // The button belongs to the activity; its icon is set to done here and set back to the
            // forward arrow when back is pressed.
            fab.setImageResource(R.drawable.ic_done_white_24dp)
            fab.setOnClickListener {
                presenter.sendFiles()
            }

            // Binding the callback to viewLifecycleOwner removes it when the view is destroyed, so
            // recreated views do not stack callbacks.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    fab.setImageResource(R.drawable.ic_arrow_forward_black_24dp)
                    findNavController().navigateUp()
                }
            })
        }


        progressFragment.setTitle(getString(R.string.full_screen_progress_dialog_default_title))
        progressFragment.setMessage(getString(R.string.full_screen_progress_dialog_default_message))
    }

    override suspend fun getAppExitInfo(): List<ApplicationExitInfo> {
        return if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)){
            // The ActivityManager comes from the application context, and !! throws if it is
            // unavailable.
            val activityManager = ContextCompat.getSystemService(lanterenXS.getInstance(), ActivityManager::class.java)!!
            getAllExitInfos(activityManager, requireActivity().packageName)
        }
        else {
            // Below Android R this returns an empty list, as the contract's comment describes.
            emptyList()
        }
    }

    override fun finishVariablesView() {
        binding.indefiniteVariablesLog.finishProgress()
        variablesLogFinished = true
    }

    override fun finishLanterenLogView() {
        binding.indefiniteLanterenLog.finishProgress()
        lanterenLogFinished = true
    }

    override fun finishAndroidLogView() {
        binding.indefiniteLogcatLog.finishProgress()
        logcatFinished = true
    }

    override fun finishDeviceInformationLogView() {
        binding.indefiniteDeviceInformationLog.finishProgress()
        deviceInfoFinshed = true
    }

    override fun finishExitReasonsLogView() {
        binding.indefiniteDeviceExitReasons.finishProgress()
        exitReasonsFinished = true
    }

    override fun finish() {
        requireActivity().finish()
    }

    override fun showSuccessMessage() {
        Toast.makeText(requireContext(), getString(R.string.debug_log_success_message), Toast.LENGTH_LONG).show()
    }

    override fun showErrorMessage() {
        // The snackbar stays until dismissed, and its action retries the upload through the
        // presenter.
        Snackbar.make(
            requireActivity().findViewById(R.id.fab),
            getString(R.string.debug_log_error_message),
            Snackbar.LENGTH_INDEFINITE
        ).setAction(getString(R.string.debug_log_error_try_again)) { presenter.sendFiles() }.show()
    }

    override fun showSendButton() {
        requireActivity().findViewById<FloatingActionButton>(R.id.fab).isEnabled = true
    }

    override fun dismissUploadDialog() {
        progressFragment.dismiss()
    }

    override fun showUploadDialog() {
        progressFragment.show(parentFragmentManager, "TAG")
    }

    override fun finishGenerateIssueFile() {
        binding.indefiniteIssueLog.finishProgress()
        issueFinished = true
    }

    /**
     * This replaces the presenter that onCreate built.
     */
    override fun setPresenter(presenter: DebugLogGenerateFilesContract.Presenter) {
        this.presenter = presenter
    }
}
