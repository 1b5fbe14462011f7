/*
 * Packs files into a password-protected zip with AES-256 and fast DEFLATE compression, reporting
 * success as a Boolean. encryptAudioFile builds the zip path beside the given file, calls encrypt,
 * and deletes the plain file only after success. Both run in coroutineScope, which keeps the
 * caller's dispatcher, so the blocking zip work runs wherever they are called.
 */
package com.lanteren.xs.android.core.utils

import java.io.File
import kotlinx.coroutines.coroutineScope
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import timber.log.Timber

class ZipEncrypt {
    companion object {

        /**
         * Encrypt a file
         */
        suspend fun encrypt(
            outputZipFileName: String,
            filesToAdd: ArrayList<File>,
            password: String
        ): Boolean = coroutineScope {
            var isEncrypted= false

            try {
                // The password is handed over as a CharArray, as zip4j requires.
                val zipFile = ZipFile(outputZipFileName, password.toCharArray())

                val parameters = ZipParameters()
                parameters.compressionMethod = CompressionMethod.DEFLATE
                parameters.compressionLevel = CompressionLevel.FASTEST

                parameters.isEncryptFiles = true
                parameters.encryptionMethod = EncryptionMethod.AES
                parameters.aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256

                // Compression and encryption happen here, and any failure is thrown as a
                // ZipException.
                zipFile.addFiles(filesToAdd, parameters)

                Timber.i("Following zip encrypted: ${zipFile.file.absolutePath}")
                isEncrypted = true

            } catch (e: ZipException) {
                Timber.e(e, "Could not encrypt file")
            }
            isEncrypted
        }

        /**
         * Encrypts a Audiofile
         */
        suspend fun encryptAudioFile(
            tempAudioFile: File,
            encryptionName: String,
            password: String
        ) = coroutineScope {
            Timber.i("Encryption started")

            // ".zip" is appended only when missing; e.g. "rec" becomes "rec.zip" and "rec.zip"
            // stays as is.
            val encryptedFileTemp = File(
                tempAudioFile.parent,
                when {
                    encryptionName.endsWith(".zip") -> encryptionName
                    else -> "$encryptionName.zip"
                }
            )
            val filesToAdd = arrayListOf(tempAudioFile)
            val isEncrypted = encrypt(encryptedFileTemp.absolutePath, filesToAdd, password)

            Timber.i("Encryption successful: $isEncrypted in ${encryptedFileTemp.absolutePath}")

            // On failure the plain audio file is kept, so the data is not lost.
            if (isEncrypted) {
                tempAudioFile.delete()
            }
        }
    }
}
