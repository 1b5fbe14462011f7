/*
 * Displays a list of name and value pairs as rows. Callers replace the whole list through
 * setValueList, which triggers a full rebind; each row shows a name resolved either from a literal
 * name or a string resource, and the value text as given.
 */
package com.lanteren.xs.android.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanteren.xs.android.core.R;

import java.util.ArrayList;
import java.util.List;

public class SensorValueAdapter extends RecyclerView.a_2<SensorValueAdapter.ValueViewHolder> {

    private List<SensorValue> valueList = new ArrayList<>();


    public SensorValueAdapter() {
        // Without stable ids rows are matched to data by position only.
        setHasStableIds(false);
    }

    public void setValueList(List<SensorValue> valueList) {
        // The given list is kept by reference, so later changes to it need another setValueList or
        // notify call to show; a null list makes getItemCount fail.
        this.valueList = valueList;
        notifyDataSetChanged();
    }

    @Override
    public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.sensor_value_view_item, parent, false);
        return new ValueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ValueViewHolder holder, int position) {
        SensorValue value = valueList.get(position);

        // Only names whose resource id is no_data_available keep the word; every other name has
        // each "Buffered" removed, e.g. "Buffered Steps" becomes " Steps". Values built with a
        // literal name have id 0 and are stripped too.
        boolean useStringId = value.getNameStringId() != R.string.no_data_available;
        holder.titleView.setText(useStringId ? value.getName(holder.titleView.getContext()).replace("Buffered", "") : value.getName(holder.titleView.getContext()));
        holder.valueView.setText(value.getValue());
    }

    @Override
    public int getItemCount() {
        return valueList.size();
    }

    public class ValueViewHolder extends RecyclerView.x {

        @BindView(R.id.sensor_value_title)
        TextView titleView;
        @BindView(R.id.sensor_value_value)
        TextView valueView;

        public ValueViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    /**
     * Built with either a string resource id or a literal name; compareTo orders by weight
     * ascending, e.g. weight 1 before 5, and equal weights compare as 0.
     */
    public static class SensorValue implements Comparable<SensorValue> {
        private int nameStringId;
        private String value;
        private int weight;
        private String name;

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

        public String getName() {
            return name;
        }

        public int getNameStringId() {
            return nameStringId;
        }

        public int getWeight() {
            return weight;
        }

        public String getName(Context context) {
            // A non-empty literal name wins; otherwise the resource id is resolved, which needs
            // the id constructor to have been used.
            if (name == null || name.isEmpty()) return context.getString(nameStringId);
            return name;
        }

        public String getValue() {
            return value;
        }


        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public int compareTo(SensorValue o) {
            return Integer.compare(this.weight, o.weight);
        }
    }

}
