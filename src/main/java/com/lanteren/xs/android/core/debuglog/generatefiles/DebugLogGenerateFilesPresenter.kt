package com.lanteren.xs.android.core.debuglog.generatefiles

import android.os.Build
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugLogGenerateFilesPresenter(
        private val debugLogsPath: String,
        internal val logFileCreator: LogFileCreator,
        private val fileUploader: FileUploader,
        internal val view: DebugLogGenerateFilesContract.View,
        private val ioScope: CoroutineDispatcher = Dispatchers.IO
) : DebugLogGenerateFilesContract.Presenter {

    //parent job of all coroutines started by this presenter - for cancellation
    private val presenterJob = Job()
    //adds the Main dispatcher to the previous context and assigns the job of the context to the presenterJob
    private val uiScope = CoroutineScope(Dispatchers.Main + presenterJob)

    override fun start() {
        //nothing to do in the beginning
    }

    //use this method to generate all the files required to send log files and once done show the send button
    override fun startGeneratingFiles(issueDescription: String, lanterenXsVersion: String) {
        uiScope.launch {
            // These jobs are children of presenterJob, not of the outer coroutine, so they run in
            // parallel on the IO dispatcher and stop() cancels them all.
            val issueFileJob = uiScope.launch(ioScope) {
                this.issueFileJob(this@DebugLogGenerateFilesPresenter, issueDescription)
            }
            val logcatFileJob = uiScope.launch(ioScope) {
                this.logcatFileJob(this@DebugLogGenerateFilesPresenter)
            }
            val lanterenLogFileJob = uiScope.launch(ioScope) {
                this.lanterenLogFileJob(this@DebugLogGenerateFilesPresenter)
            }
            val variablesFileJob = uiScope.launch(ioScope) {
                logFileCreator.createVariablesFile(variablesPath)
                this.variablesViewJob(this@DebugLogGenerateFilesPresenter)
            }
            val deviceInfoFileJob = uiScope.launch(ioScope) {
                logFileCreator.createDeviceInformationFile(lanterenXsVersion, deviceInformationPath)
                // This block runs on the IO dispatcher, so the view call is switched back to Main.
                // It is a child of this job, so the job counts as finished only after the view has
                // been updated.
                launch(Dispatchers.Main) {
                    view.finishDeviceInformationLogView()
                }
            }

            // The exit reasons file is only created on Android R and above; on older versions it
            // is skipped, not left empty.
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)) {
                val exitReasonsFileJob = uiScope.launch(ioScope) {
                    this.exitReasonsFileJob(this@DebugLogGenerateFilesPresenter)
                }
                exitReasonsFileJob.join()
            }

            issueFileJob.join()
            logcatFileJob.join()
            lanterenLogFileJob.join()
            variablesFileJob.join()
            deviceInfoFileJob.join()

            // Runs only after every file job above has completed. The join order does not matter.
            view.showSendButton()
        }
    }

    //use this method to send generated files
    override fun sendFiles() {
        uiScope.launch {
            view.showUploadDialog()
            // Any exception other than cancellation counts as a failed upload and shows the error
            // message.
            val uploadWasSuccessful = try {
                // Adding the scope context keeps presenterJob as the parent, so stop() also
                // cancels the upload.
                withContext(uiScope.coroutineContext + ioScope) {
                    fileUploader.uploadFiles(debugLogsPath)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                //TODO replace withcontext with a coroutine wrapper that returns null on error
                false
            }
            view.dismissUploadDialog()
            if (uploadWasSuccessful) {
                view.showSuccessMessage()
                view.finish()
            } else {
                view.showErrorMessage()
            }
        }
    }

    //you MUST call this method, once the presenter is not needed any more (e.g. in onDestroy of the view)
    override fun stop() {
        presenterJob.cancel()
    }

    /**
     * Paths are fixed at construction, e.g. "/data/logs" gives "/data/logs/logcat.txt".
     */
    override val logcatFilePath: String = "${debugLogsPath}${File.separator}logcat.txt"
    override val lanterenLogPath: String = "${debugLogsPath}${File.separator}lanterenLog.txt"
    override val issueDescriptionPath: String = "${debugLogsPath}${File.separator}issue.txt"
    override val deviceInformationPath: String = "${debugLogsPath}${File.separator}deviceinformation.txt"
    override val variablesPath: String = "${debugLogsPath}${File.separator}variables.txt"
    override val exitReasonsPath: String = "${debugLogsPath}${File.separator}exitreasons.txt"

}
