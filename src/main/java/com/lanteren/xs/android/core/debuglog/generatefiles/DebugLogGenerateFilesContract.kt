/*
 * Defines the view and presenter pair for generating debug log files and sending them. The
 * presenter starts generation from an issue description and app version and exposes each file's
 * path. The view gets one finish call per generated file and also controls the upload dialog, the
 * messages and the send button.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.app.ApplicationExitInfo
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

interface DebugLogGenerateFilesContract {
    interface View: BaseView<Presenter> {
        fun finish()

        fun finishVariablesView()
        fun finishLanterenLogView()
        fun finishAndroidLogView()
        fun finishDeviceInformationLogView()
        fun finishExitReasonsLogView()

        fun showSuccessMessage()

        /**
         * returns an empty list if exit infos are not supported
         */
        suspend fun getAppExitInfo(): List<ApplicationExitInfo>

        fun showErrorMessage()

        fun showSendButton()

        fun dismissUploadDialog()

        fun showUploadDialog()

        fun finishGenerateIssueFile()
    }

    interface Presenter: BasePresenter {
        fun sendFiles()

        fun startGeneratingFiles(issueDescription: String, lanterenXsVersion: String)

        /**
         * These are properties, so the view can read each path before the file has been generated.
         */
        val logcatFilePath: String
        val lanterenLogPath: String
        val variablesPath: String
        val deviceInformationPath: String
        val exitReasonsPath: String
        val issueDescriptionPath: String
    }
}
