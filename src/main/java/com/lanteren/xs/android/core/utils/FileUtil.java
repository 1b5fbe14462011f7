package com.lanteren.xs.android.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class FileUtil {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /** Copies src to dst; errors are logged. */
    public static void copyfile(String srcPath, String dstPath) {
        try {
            copyFile(new File(srcPath), new File(dstPath));
        } catch (IOException e) {
            Timber.log(Log.ERROR, e, "Could not copy %s to %s", srcPath, dstPath);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    public static void copyMediaFromExternalStorageToInternalForQ(ParcelFileDescriptor source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source.getFileDescriptor()); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
        }
    }

    public static boolean sdCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies an audio or video file into the shared media collection under relativePath (from
     * API 29 on through MediaStore, below into the public folder of that name). Returns false on
     * failure.
     */
    public static boolean copyAudioOrVideoToRemovableStorage(Context context, String mimeType, String relativePath, String fileName, String sourcePath) {
        boolean video = mimeType != null && mimeType.startsWith("video");
        try {
            if (AndroidVersionUtil.isEqualOrHigher(29)) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                Uri collection = video ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                        : MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri item = resolver.insert(collection, values);
                if (item == null) {
                    return false;
                }
                try (InputStream in = new FileInputStream(sourcePath); OutputStream out = resolver.openOutputStream(item)) {
                    if (out == null) {
                        return false;
                    }
                    copy(in, out);
                }
            } else {
                File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
                dir.mkdirs();
                copyFile(new File(sourcePath), new File(dir, fileName));
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Timber.log(Log.ERROR, e, "Could not copy %s to %s", sourcePath, relativePath);
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
