/*
 * Holds the device properties that javarosa reads, in a map keyed by lower-cased property name.
 * The constructor seeds the device id from Android's ANDROID_ID secure setting. Reads and writes
 * both lower-case the name first, so "DeviceID" and "deviceid" reach the same entry. Rules passed
 * to addRules are collected in a list, and getRules hands back that same list.
 */
package org.raltalor.collect.android.logic;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.javarosa.core.services.IPropertyManager;
import org.javarosa.core.services.properties.IPropertyRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device properties javarosa fills into a form's metadata (jr:preload="property"), e.g.
 * deviceid. Properties set by the form are kept for the run.
 */
public class PropertyManager implements IPropertyManager {

    public static final String DEVICE_ID_PROPERTY = "deviceid";

    private final Map<String, String> mProperties = new HashMap<>();
    private final List<IPropertyRules> mRules = new ArrayList<>();

    public PropertyManager(Context context, Intent intent) {
        // The ANDROID_ID value is read once, when the manager is built, and is not refreshed
        // later.
        mProperties.put(DEVICE_ID_PROPERTY,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Override
    public List<String> getProperty(String propertyName) {
        return null;
    }

    @Override
    public String getSingularProperty(String propertyName) {
        // An unknown name gives null, and a null name throws NullPointerException from
        // toLowerCase.
        return mProperties.get(propertyName.toLowerCase());
    }

    @Override
    public void setProperty(String propertyName, String propertyValue) {
        // A later value for a name in any letter case replaces the earlier one; for example,
        // "DeviceId" overwrites the seeded device id.
        mProperties.put(propertyName.toLowerCase(), propertyValue);
    }

    @Override
    public void setProperty(String propertyName, List<String> propertyValue) {
    }

    @Override
    public void addRules(IPropertyRules rules) {
        mRules.add(rules);
    }

    @Override
    public List<IPropertyRules> getRules() {
        // The caller gets the live list, so changes it makes show up here.
        return mRules;
    }
}
