/*
 * Describes a warning about the phone's setup as a persisted row, one per WarningType, and lets
 * the participant jump to the screen that clears it. The enum carries each type's string resources
 * and flags; the constructor copies them into the row, using the ordinal as id so creating or
 * updating the same type overwrites the earlier row. getName and getDesc resolve the texts through
 * a Context, and action starts the matching system activity.
 */
package com.lanteren.xs.android.core.database.model;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lanteren.xs.android.core.R;

/**
 * A problem that keeps the study from running as planned, shown on the warnings card. There is at
 * most one row per type: the id is the type's ordinal, so createOrUpdate replaces it.
 */
@DatabaseTable(tableName = "studyWarning")
public class StudyWarning {

    public enum WarningType {
        DND(R.string.core_warning_dnd_name, R.string.core_warning_dnd_desc, true, false),
        LOCATION_DISABLED(R.string.core_warning_location_name, R.string.core_warning_location_desc, false, false),
        PERMISSION_REVOKEN(R.string.core_warning_permission_name, R.string.core_warning_permission_desc, false, false),
        BLUETOOTH_DEACTIVATED(R.string.core_warning_bluetooth_name, R.string.core_warning_bluetooth_desc, false, false),
        MEDIATHEK_DEVICE(R.string.core_warning_mediathek_name, R.string.core_warning_mediathek_desc, true, true),
        SUSPICIOUS_DEVICE(R.string.core_warning_suspicious_name, R.string.core_warning_suspicious_desc, true, true);

        final int nameId;
        final int descId;
        final boolean canHide;
        /** Device facts for the study team: kept hidden from the participant. */
        final boolean internal;

        WarningType(int nameId, int descId, boolean canHide, boolean internal) {
            this.nameId = nameId;
            this.descId = descId;
            this.canHide = canHide;
            this.internal = internal;
        }
    }

    /**
     * Equals the WarningType ordinal; inserting or reordering enum constants changes which id a
     * type gets, while warningType, stored by name, stays the same.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField(dataType = DataType.ENUM_STRING, columnName = "warningType")
    public WarningType warningType;
    @DatabaseField
    public boolean isHidden;
    /**
     * Copied from the type at construction, so a stored row keeps the value it had when it was
     * created.
     */
    @DatabaseField
    public boolean canHide;

    public StudyWarning() {
    }

    public StudyWarning(WarningType warningType) {
        this.id = warningType.ordinal();
        this.warningType = warningType;
        this.canHide = warningType.canHide;
        // Internal types start hidden: MEDIATHEK_DEVICE gives isHidden true and canHide true,
        // while LOCATION_DISABLED gives both false.
        this.isHidden = warningType.internal;
    }

    public WarningType getWarningType() {
        return warningType;
    }

    public boolean isInternalWarning() {
        return warningType.internal;
    }

    public String getName(Context context) {
        return context.getString(warningType.nameId);
    }

    public String getDesc(Context context) {
        return context.getString(warningType.descId);
    }

    /** Opens the settings screen where the participant can fix the problem, if there is one. */
    public void action(Activity activity) {
        Intent intent;
        // Only the first four types have a screen to open; the two internal types fall to the
        // default and start nothing.
        switch (warningType) {
            case DND:
                intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                break;
            case LOCATION_DISABLED:
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                break;
            case PERMISSION_REVOKEN:
                // Opens this app's own details page, where revoked permissions can be granted
                // again.
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                break;
            case BLUETOOTH_DEACTIVATED:
                // Asks the system to switch Bluetooth on rather than opening a settings list.
                intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
    }
}
