/*
 * Writes the separate text files that make up a debug report: device details, the issue text,
 * stored variables, process exit records, the logcat dump and the app's own log table. Each method
 * takes a target path, replaces whatever file is there and writes one line per entry. The logcat
 * and app-log writers catch and log their I/O and database errors instead of throwing, which can
 * leave a partial or empty file.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.app.ApplicationExitInfo
import android.os.Build
import android.util.Log
import com.lanteren.xs.android.core.application.lanterenXS
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.sql.SQLException
import timber.log.Timber

open class LogFileCreator {

	open fun createDeviceInformationFile(lanterenXsVersion: String, deviceInformationPath: String) {
		with(PrintWriter(File(deviceInformationPath).bufferedWriter())) {
			use {
				// Lines come out in this order: manufacturer, model, release, SDK level, then the
				// app version.
				listOf(
					Build.MANUFACTURER,
					Build.MODEL,
					android.os.Build.VERSION.RELEASE,
					android.os.Build.VERSION.SDK_INT.toString(),
					lanterenXsVersion
				).forEach {
					println(it)
				}
			}
		}
	}

	open fun createIssueFile(issueDescription: String, issueDescriptionPath: String) {
		File(issueDescriptionPath).writeText(issueDescription)
	}

	open fun createVariablesFile(variablesPath: String) {
		with(PrintWriter(File(variablesPath).bufferedWriter())) {
			use {
				lanterenXS.getInstance().dbHelper
					.variableDao
					.queryForAll()
					// API key variables are left out of the file
					.filterNot {
						// The pattern is anchored, so "API_KEY" and "API_KEY_3" are dropped while
						// "API_KEY_0" or "API_KEY_10" stay in the file.
						Regex("""^API_KEY(?:_[123456789])?$""").containsMatchIn(it.name)
					}.forEach { println(it.toString()) }
			}
		}
	}

	open fun createExitReasonsFile(
		exitReasons: List<ApplicationExitInfo>,
		exitReasonsPath: String
	) {
		with(PrintWriter(File(exitReasonsPath).bufferedWriter())) {
			use {
				exitReasons.forEach { println(it.toString()) }
			}
		}
	}

	open fun createLogcatFile(logcatFilePath: String) {
		val logFile = File(logcatFilePath)
		if (logFile.exists()) {
			logFile.delete()
			try {
				logFile.createNewFile()
			} catch (e: IOException) {
				Timber.log(Log.ERROR, e)
			}
		}

		var reader: BufferedReader? = null
		var bw: BufferedWriter? = null
		var process: Process? = null
		try {
			// With -d, logcat dumps its buffer and exits, so the read loop below ends instead of
			// following the log.
			process = Runtime.getRuntime().exec("logcat -d")
			reader = BufferedReader(
				InputStreamReader(process.inputStream)
			)

			bw = BufferedWriter(OutputStreamWriter(FileOutputStream(logFile), "UTF-8"))

			reader.forEachLine {
				bw.write(it)
				bw.newLine()
			}
		} catch (e: IOException) {
			Timber.log(Log.ERROR, e)
		} finally {
			// The writer is flushed and closed before the reader, and the process is destroyed
			// last even if reading failed.
			if (bw != null) {
				try {
					bw.flush()
					bw.close()
				} catch (e: IOException) {
					Timber.log(Log.ERROR, e)
				}
			}
			if (reader != null) {
				try {
					reader.close()
				} catch (e: IOException) {
					Timber.log(Log.ERROR, e)
				}
			}
			process?.destroy()
		}
	}

	open fun createLanterenLogFile(lanterenLogPath: String) {
		val lanterenLogFile = File(lanterenLogPath)
		if (lanterenLogFile.exists()) {
			lanterenLogFile.delete()
			try {
				lanterenLogFile.createNewFile()
			} catch (e: IOException) {
				Timber.log(Log.ERROR, e)
			}
		}

		var bw: BufferedWriter? = null
		try {
			// All records are loaded before the writer opens, so a failed query skips writing
			// entirely.
			val logEntries = lanterenXS.getInstance().logDbHelper.logRecordDao.queryForAll()

			bw = BufferedWriter(OutputStreamWriter(FileOutputStream(lanterenLogFile), "UTF-8"))

			logEntries.forEach {
				bw.write(it.toString())
				bw.newLine()
			}
		} catch (e: SQLException) {
			Timber.log(Log.ERROR, e)
		} catch (e: IOException) {
			Timber.log(Log.ERROR, e)
		} finally {
			if (bw != null) {
				try {
					bw.flush()
					bw.close()
				} catch (e: IOException) {
					Timber.log(Log.ERROR, e)
				}
			}
		}
	}
}
