/*
 * Finds MediaStore entries in one folder and maps their display names to content URIs.
 * getCursorForQuery builds the query. From Q on, it filters by RELATIVE_PATH and optionally by
 * name in SQL. Below Q it filters by name at most and fetches the DATA column, and the public
 * functions then check the folder themselves by removing storage roots from the absolute path and
 * searching for the relative path. One public function collects every match; the other returns the
 * first one.
 */
@file:JvmName("ContentResolverUtilKt")

package com.lanteren.xs.android.core.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Callers own the returned cursor and must close it; it is null when the provider returns no
 * cursor.
 */
private fun ContentResolver.getCursorForQuery(
    relativePath: String,
    externalContentUri: Uri,
    fileName: String,
): Cursor? {

    val projection = arrayListOf(
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME
    )

    var path = relativePath
    // relativePath must not be empty, because last() throws on an empty string. RELATIVE_PATH
    // values end with a separator, so "DCIM/App" becomes "DCIM/App/" to match exactly.
    if (path.last() != File.separatorChar) path += File.separator

    val selection: String?
    val selectionArgs: Collection<String>?

    if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
        // The name clause and its argument are added together, so placeholders and arguments stay
        // in step: "a.jpg" gives two of each.
        selection = """${MediaStore.Images.ImageColumns.RELATIVE_PATH}=? ${if (fileName.isNotEmpty()) "AND ${MediaStore.MediaColumns.DISPLAY_NAME}=?" else ""}"""
        selectionArgs = listOfNotNull(path, if (fileName.isNotEmpty()) fileName else null)
        projection.add(MediaStore.MediaColumns.RELATIVE_PATH)
    } else {
        // Below Q with no file name, both values are null and the whole collection is returned,
        // leaving the folder check to the caller.
        selection = "${MediaStore.MediaColumns.DISPLAY_NAME}=?".takeIf { fileName.isNotEmpty() }
        selectionArgs = listOf(fileName).takeIf { fileName.isNotEmpty() }
        // DATA holds the absolute path that the callers need for the folder check below Q.
        projection.add(MediaStore.MediaColumns.DATA)
    }
    return query(externalContentUri, projection.toTypedArray(), selection, selectionArgs?.toTypedArray(), null)
}

/**
 * Appends the row's _ID to the collection URI, e.g. id 42 gives externalContentUri/42.
 */
fun Cursor.getUriFromId(externalContentUri: Uri): Uri {
    return ContentUris.withAppendedId(externalContentUri,
        getLong(getColumnIndexOrThrow(MediaStore.MediaColumns._ID)))
}

fun ContentResolver.queryAllFromExternalStorageForMediaTypeAndPath(
    externalContentUri: Uri,
    relativePath: String,
    fileName: String = "",
): HashMap<String, Uri> {

    val storageVolume: File? = Environment4.getExternalStorageDevice()

    @Suppress("DEPRECATION")
    val primaryStorageDevice: File = Environment.getExternalStorageDirectory()

    // The optional extra volume and the primary storage root are both candidate prefixes to remove
    // from DATA paths.
    val rawStorageDevice = listOfNotNull(storageVolume, primaryStorageDevice)

    val cursor = getCursorForQuery(relativePath, externalContentUri, fileName)
    val uri = HashMap<String, Uri>()

    // A null cursor skips the loop and returns an empty map.
    while (cursor != null && cursor.moveToNext()) {
        val title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            // Rows with the same display name overwrite each other, so the last row read wins.
            uri[title] = cursor.getUriFromId(externalContentUri)
            continue
        }
        val texturisedPath: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        // E.g. "/storage/emulated/0/DCIM/App/a.jpg" with root "/storage/emulated/0" becomes
        // "/DCIM/App/a.jpg".
        val matchingDevices = rawStorageDevice.map { it.absolutePath }.filter { texturisedPath.contains(it) }
        var texturisedPathCleaned = texturisedPath
        matchingDevices.forEach {
            texturisedPathCleaned = texturisedPathCleaned.replace(it, "")
        }
        // A leading separator is added if missing, so "DCIM/App" is searched as "/DCIM/App"; as a
        // substring test, it also matches files in subfolders.
        val discrimantor = if (relativePath.first() == File.separatorChar) relativePath
        else File.separatorChar + relativePath
        val isTheFileInCorrectFolder = texturisedPathCleaned.contains(discrimantor)

        if (isTheFileInCorrectFolder) {
            uri[title] = cursor.getUriFromId(externalContentUri)
        }
    }
    cursor?.close()
    return uri
}

fun ContentResolver.queryFirstFromExternalStorageForMediaTypeAndPath(
    externalContentUri: Uri,
    relativePath: String,
    fileName: String = "",
): Pair<String, Uri>? {

    val storageVolume: File? = Environment4.getExternalStorageDevice()

    @Suppress("DEPRECATION")
    val primaryStorageDevice: File = Environment.getExternalStorageDirectory()

    val rawStorageDevice = listOfNotNull(storageVolume, primaryStorageDevice)

    val cursor = getCursorForQuery(relativePath, externalContentUri, fileName)


    while (cursor != null && cursor.moveToNext()) {
        val title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            // From Q on, the SQL has already filtered by folder, so the first row is returned and
            // the cursor is closed before returning.
            return Pair(title, cursor.getUriFromId(externalContentUri)).also { cursor.close() }
        }
        val texturisedPath: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        val matchingDeviecs = rawStorageDevice.map { it.absolutePath }.filter { texturisedPath.contains(it) }
        var texturisedPathCleaned = texturisedPath
        matchingDeviecs.forEach {
            texturisedPathCleaned = texturisedPathCleaned.replace(it, "")
        }
        val discrimantor = if (relativePath.first() == File.separatorChar) relativePath
        else File.separatorChar + relativePath
        val isTheFileInCorrectFolder = texturisedPathCleaned.contains(discrimantor)

        // The cursor is closed through also on this early return, as on the Q path.
        if (isTheFileInCorrectFolder) return Pair(title, cursor.getUriFromId(externalContentUri)).also { cursor.close() }
    }
    cursor?.close()
    // Returns null when the cursor is null or no row passes the folder check.
    return null
}
