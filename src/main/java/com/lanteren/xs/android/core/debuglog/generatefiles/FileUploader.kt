/*
 * Uploads every regular file in one directory as a single multipart request and deletes those
 * files once the server reports success. Subdirectories are skipped. Each part is named after its
 * file and gets a MIME type looked up from the file's extension.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.util.Log
import android.webkit.MimeTypeMap
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestRequest
import java.io.File
import java.io.IOException
import java.util.Arrays
import org.apache.http.entity.mime.MultipartEntity
import org.apache.http.entity.mime.content.FileBody
import timber.log.Timber

open class FileUploader {

	@Throws(IOException::class)
	open fun uploadFiles(debugPath: String): Boolean {

		val filePath = File(debugPath)
		// A path that is not a readable directory gives null and counts as success, the same as an
		// empty directory.
		val files = filePath.listFiles() ?: return true

		Arrays.sort(files)

		val uploadFiles = ArrayList<File>()

		for (file in files) {
			if (file.isFile) {
				uploadFiles.add(file)
			}
		}

		if (uploadFiles.size == 0) {
			return true
		}

		val fileTypeMap = MimeTypeMap.getSingleton()

		val entity = MultipartEntity()
		for (i in uploadFiles.indices) {
			val f = uploadFiles[i]
			// The extension starts after the first dot, so "a.tar.gz" is looked up as "tar.gz",
			// and a name with no dot is looked up with an empty string.
			val valueType = fileTypeMap.getMimeTypeFromExtension(
				if (f.name.indexOf(".") != -1)
					f.name.substring(f.name.indexOf(".") + 1)
				else "")

			if (valueType != null) {
				val fileBody = FileBody(f, valueType)
				entity.addPart(f.name, fileBody)
				Timber.log(Log.INFO, "added recognized filetype ($valueType) ${f.name}")
			} else {
				val fileBody = FileBody(f, "application/octet-stream")
				entity.addPart(f.name, fileBody)
				Timber.log(Log.WARN, "added unrecognized file (application/octet-stream) ${f.name}")
			}
		}
		val requestForUploadDebugLogs = RestRequest
			.getRequestForUploadDebugLogs(lanterenXS.getInstance().probandInfo, entity)
		val result = lanterenXS.getInstance().restClient.sendSync(requestForUploadDebugLogs)

		result.consume()

		if (!result.isSuccess) {
			return false
		}

		// Files are deleted only after success, so files from a failed upload stay on disk.
		for (file in uploadFiles) {
			file.delete()
		}
		return true
	}
}
