package com.lanteren.xs.android.core.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object CompressUtil {
    /**
     * Zips the content behind each uri into destPath, one entry per uri named by its display name
     * (or its last path segment). Null arguments zip nothing.
     */
    @JvmStatic
    fun zipContentUris(context: Context?, uris: List<Uri>?, destPath: String) {
        if (context == null || uris == null) return
        File(destPath).parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(destPath)).use { zip ->
            val usedNames = HashSet<String>()
            uris.forEachIndexed { index, uri ->
                context.contentResolver.openInputStream(uri)?.use { input ->
                    var name = displayName(context, uri) ?: "file_$index"
                    while (!usedNames.add(name)) name = "${index}_$name"
                    zip.putNextEntry(ZipEntry(name))
                    input.copyTo(zip)
                    zip.closeEntry()
                }
            }
        }
    }

    private fun displayName(context: Context, uri: Uri): String? {
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
            }
        }
        return uri.lastPathSegment
    }
}
