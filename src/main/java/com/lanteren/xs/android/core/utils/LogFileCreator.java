/*
 * Writes diagnostic text files at a caller-given path. createLogcatFile copies the current logcat
 * dump, and createLanterenLogFile copies every stored LogRecord, one per line, in UTF-8. Both
 * replace any existing file, pass errors to a_2.a instead of throwing, and return the File even
 * when it is empty or partial after a failure.
 */
package com.lanteren.xs.android.core.utils;

import android.util.Log;

import c.a.a_2;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.logging.LogRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.List;

public class LogFileCreator {

    public static File createLogcatFile(String path) {
        File logFile = new File(path);
        // An existing file is deleted and recreated empty; a missing file is created later by
        // FileOutputStream.
        if (logFile.exists()) {
            logFile.delete();
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                a_2.a(Log.ERROR, e);
            }
        }

        BufferedWriter bufferedWriter = null;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // The -d flag makes logcat print the buffered log and exit, so readLine() reaches end
            // of stream instead of blocking.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }
        } catch (IOException e) {
            a_2.a(Log.ERROR, e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                    a_2.a(Log.ERROR, e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    a_2.a(Log.ERROR, e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return logFile;
    }

    public static File createLanterenLogFile(String path) {
        File logFile = new File(path);
        if (logFile.exists()) {
            logFile.delete();
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                a_2.a(Log.ERROR, e);
            }
        }

        BufferedWriter bufferedWriter = null;
        try {
            // Loads every row into memory at once; each row is written using its toString().
            List<LogRecord> allRecords = lanterenXS.getInstance().getLogDbHelper().getLogRecordDao().queryForAll();

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"));

            for (LogRecord record : allRecords) {
                bufferedWriter.write(record.toString());
                bufferedWriter.newLine();
            }
        } catch (SQLException | IOException e) {
            a_2.a(Log.ERROR, e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                    a_2.a(Log.ERROR, e);
                }
            }
        }
        return logFile;
    }

}
