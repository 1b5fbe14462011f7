/*
 * Compares two values with a configurable comparator and emits a Boolean. BinaryFilter stores the
 * latest value from each source, and process ignores the incoming value and compares that stored
 * pair instead. compareObjects first settles the null cases, then aligns mixed numeric types
 * before calling equals or compareTo. Subclasses reuse it with their own operands.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.configuration.CompareFilterConfiguration;
import com.lanteren.xs.android.sensors.processing.nodes.filters.BinaryFilter;

import timber.log.Timber;

public class CompareFilter extends BinaryFilter<Comparable, Boolean> {

    @Property
    public CompareFilterConfiguration.Comparator comparator = null;


    /**
     * For a null left operand, EQUAL is true only when right is also null and NOT_EQUAL only when
     * it is not. The ordering comparators return false whenever either side is null.
     */
    public Boolean compareObjects(Object left, Object right, CompareFilterConfiguration.Comparator comparator) {
        switch (comparator) {
            case EQUAL:
                if (left == null)
                    return (right == null);
                break;
            case NOT_EQUAL:
                if (left == null)
                    return (right != null);
                break;
            case GREATER_THAN:
            case LESS_THAN:
            case GREATER_EQUAL_THAN:
            case LESS_EQUAL_THAN:
                if(left == null || right == null)
                    return false;
                break;
        }

        @SuppressWarnings("rawtypes") 
        Class leftClass = left.getClass();
        @SuppressWarnings("rawtypes") 
        Class rightClass = right == null ? null : right.getClass();
        // Example: left Integer 3 and right Float 3.0 both become Double 3.0, so EQUAL is true.
        // Left Float 2.5 and right String "2.5" parse right to Float 2.5. When left is not a
        // Number, mixed types are compared unchanged.
        if(leftClass != rightClass) {
            if(Number.class.isAssignableFrom(leftClass)) {
                if(rightClass == String.class) {
                    right = Float.valueOf(right.toString());
                    Timber.d("Convert right object to Float.");
                } else if (right instanceof Number) {
                    left = ((Number) left).doubleValue();
                    right = ((Number) right).doubleValue();
                    Timber.d("Convert both numeric objects to Double.");
                } else {
                    right = leftClass.cast(right);
                    Timber.d("Try to cast right object to type of left object.");
                }
            }
        }

        switch (comparator) {
            case EQUAL:
                return left.equals(right);
            case NOT_EQUAL:
                return !left.equals(right);
            case GREATER_THAN:
                return ((Comparable) left).compareTo(right) > 0;
            case LESS_THAN:
                return ((Comparable) left).compareTo(right) < 0;
            case GREATER_EQUAL_THAN:
                return ((Comparable) left).compareTo(right) >= 0;
            case LESS_EQUAL_THAN:
                return ((Comparable) left).compareTo(right) <= 0;
        }
        // Reached when comparator is none of the six handled constants.
        throw new IllegalArgumentException("Invalid state as no valid comparator was provided");
    }

    @Override
    public String[] getChannelDescription() {
        // The label joins the first source's channel names, the comparator name and the second
        // source's names, as in "a EQUAL b".
        return new String[] { String.join(", ", sourceList.get(0).getChannelDescription()) + " "
                + comparator.name() + " "
                + String.join(", ", sourceList.get(1).getChannelDescription()) };
    }

    @Override
    protected Boolean process(Comparable value, ValueMetaInfo meta, int sender) {
        // Until both inputs have arrived, the unset one is still null, and the null rules in
        // compareObjects decide the result.
        return compareObjects(source1, source2);
    }

    public Boolean compareObjects(Object left, Object right) {
        return this.compareObjects(left, right, this.comparator);
    }

}
