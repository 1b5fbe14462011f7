/*
 * Compares each input with a fixed object using the configured comparator and emits the Boolean
 * result.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;

import timber.log.Timber;

public class ThresholdFilter extends CompareFilter {

    @Property
    public Comparable<?> object = null;

    @Override
    public String[] getChannelDescription() {
        return new String[] { String.join(", ", sourceList.get(0).getChannelDescription()) + " "
                + comparator.name() + " " + (object == null ? "?" : object.toString()) };
    }

    @Override
    public void init() throws NodeInitializationException {

        // A String threshold such as "2.5" becomes Float 2.5, so it compares numerically with
        // float inputs. Text that does not parse stays a String.
        if (object != null && object.getClass() == String.class) {
            Float floatValue = null;
            try {
                floatValue = Float.valueOf(object.toString());
            } catch (NumberFormatException nfe) {
                // no float value
            }
            if (floatValue != null) {
                object = floatValue;
                Timber.d("Convert object to Float.");
            }
        }

        super.init();
    }

    @Override
    public void receive(Comparable value, ValueMetaInfo meta, int sender) {
        // Overriding BinaryFilter's receive means each value is compared alone against object and
        // nothing is stored.
        send(compareObjects(value, object), meta);
    }
}
