/*
 * Binds sensor name/value pairs into rows. SensorValue carries a sort weight plus either a literal
 * name or a string resource id, which is resolved only when the row is shown.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public class SensorValueAdapter extends AbstractMaterialExpandableViewAdapter<SensorValueAdapter.SensorValue> {

    @Override
    public void bindItem(SensorValue element, View view) {
        // buffered is true for every entry except the buffered camera FFT type. Those entries have
        // "Buffered" removed from the shown name, so "GyroBuffered" would display as "Gyro".
        boolean buffered = SensorValue.nameStringIdOf(element) != R.string.type_sensor_fft_camera_buffered;
        TextView nameTextView = view.findViewById(R.id.name);
        nameTextView.setText(buffered ? element.getName(nameTextView.getContext()).replace("Buffered", "") : element.getName(nameTextView.getContext()));
        ((TextView) view.findViewById(R.id.value)).setText(element.getValue());
    }

    /**
     * Sorting with compareTo gives ascending weight; entries of weight 1, 3 and 2 sort to the
     * order 1, 2, 3.
     */
    public static class SensorValue implements Comparable<SensorValue> {
        private int weight;

        /**
         * Stays 0 when the literal-name constructor is used.
         */
        private int nameStringId;

        private String name;
        private String value;

        public SensorValue(int weight, int nameStringId, String value) {
            this.weight = weight;
            this.nameStringId = nameStringId;
            this.value = value;
        }

        public SensorValue(int weight, String name, String value) {
            this.weight = weight;
            this.name = name;
            this.value = value;
        }


        /**
         * Package-level static accessor used by bindItem.
         */
        static int nameStringIdOf(SensorValue sensorValue){
            return sensorValue.nameStringId;
        }

        public String getName() {
            return name;
        }

        public int getNameStringId() {
            return nameStringId;
        }

        public String getValue() {
            return value;
        }

        public int getWeight() {
            return weight;
        }

        public void setValue(String value){
            this.value = value;
        }

        @Override
        public int compareTo(SensorValue o) {
            return Integer.compare(this.weight, o.weight);
        }

        /**
         * A non-empty literal name wins; for a null or empty name, the stored resource id is
         * resolved through the given context.
         */
        public String getName(Context context) {
            if (this.name == null || this.name.isEmpty()) {
                return context.getString(this.nameStringId);
            } else {
                return this.name;
            }
        }
    }
}
