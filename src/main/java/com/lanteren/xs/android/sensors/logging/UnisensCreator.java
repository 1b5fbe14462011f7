package com.lanteren.xs.android.sensors.logging;

import com.lanteren.xs.android.core.database.model.Study;

import org.unisens.Unisens;

import java.io.IOException;

/**
 * Opens the study's Unisens data set in a folder: its time starts now, its comment names the study and the
 * participant, and unisens.xml is written at once.
 */
public class UnisensCreator {

    public static Unisens createUnisens(String path, Study study) throws IOException {
        Unisens unisens = new Unisens(path);
        unisens.setTimestampStart(System.currentTimeMillis());
        unisens.setComment("Study " + study.getName() + " (server id " + study.getServerId() + ", version "
                + study.getVersion() + "), participant " + study.getProbandSimpleId());
        unisens.save();
        return unisens;
    }
}
