/*
 * Turns each synchronized sample of one configured sensor characteristic into a single number,
 * keeps the latest numbers in a time-ordered window, and reports whether a configured comparison
 * holds over that window. Configuration arrives as strings and doubles in the package-visible
 * fields. init parses them into enums, comparators and a window sized from temporalValue, so
 * setCharacteristic and the fields must be set before init. putData feeds the synchronizer,
 * calculate drops stale samples, evaluateAbstractData extracts the value, and
 * evaluateLogicalOperator combines one or two window checks from evaluateWindow, which hands
 * per-entry comparisons to a LogicalOperatorExecutor.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.attributes.BatteryLevelData;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.ChargingData;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.InclinationData;
import com.lanteren.movisensgattlib.attributes.LightData;
import com.lanteren.movisensgattlib.attributes.MetData;
import com.lanteren.movisensgattlib.attributes.MetLevelData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.attributes.SensorTemperatureData;
import com.lanteren.movisensgattlib.attributes.SkinTemperatureData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public class GenericAlgorithm extends AbstractAlgorithm {

    /**
     * Raw configuration text parsed by init; it must match one of the exact, case-sensitive
     * strings accepted by LogicalOperator.getEnumByString or init throws IllegalArgumentException.
     */
    String logicalOperatorString = "equal";
    private LogicalOperator logicalOperator;
    /**
     * Built from firstCompareValue and secondCompareValue; for the range operators the first acts
     * as the lower bound and the second as the upper bound.
     */
    private LogicalOperatorExecutor firstComparator;
    private LogicalOperatorExecutor secondComparator;


    String temporalOperatorString = "at least";
    private TemporalOperator temporalOperator;

    String thresholdTypeString = "absolute";
    private ThresholdType thresholdType;

    double firstCompareValue = 0;
    double secondCompareValue = 0;

    /**
     * Number of samples the temporal operator looks at; values below 1 are treated as 1, both for
     * the window size in init and for the fill check in evaluateWindow.
     */
    Integer temporalValue = 1;

    private WindowLinkedMap<Long, Double> window;
    private boolean isInitialized;
    private BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> characteristic;

    /**
     * When true, calculate discards samples whose arrival time lags their sample time by more than
     * 120 seconds.
     */
    boolean ignoreOldValues;

    public GenericAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }

    public void setCharacteristic(BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public void init() {
        // necessaryAttributes reads the characteristic field, so the synchronizer is built from
        // whatever characteristic is set when init runs.
        synchronizer = new SimpleSynchronizer(necessaryAttributes());
        firstComparator = new LogicalOperatorExecutor(firstCompareValue);
        secondComparator = new LogicalOperatorExecutor(secondCompareValue);

        logicalOperator = LogicalOperator.getEnumByString(logicalOperatorString);
        temporalOperator = TemporalOperator.getEnumByString(temporalOperatorString);
        thresholdType = ThresholdType.getEnumByString(thresholdTypeString);

        // Percentage mode keeps one extra entry as the reference value; for example temporalValue
        // 3 gives a window of 3 entries in absolute mode and 4 in percentage mode.
        final int windowSize = temporalValue > 0 ? temporalValue : 1;
        final int sizeModification = thresholdType == ThresholdType.percentage ? 1 : 0;
        window = new WindowLinkedMap<Long, Double>(windowSize + sizeModification);
    }

    @Override
    public void calculate(AlgorithmModel algorithmModel) {
        List<? extends AbstractData> dataList = algorithmModel.getValuesForCharacteristic(characteristic);
        // Only the first value the synchronizer supplied for the characteristic is evaluated.
        AbstractData abstractData = dataList.get(0);

        // With ignoreOldValues set, a sample taken at 1000 ms that arrives at 125000 ms lags by
        // 124000 ms, over the 120000 ms limit, so it never reaches the window.
        if (!ignoreOldValues || abstractData.getArivalTime() - abstractData.getSampleTime() <= TimeUnit.SECONDS.toMillis(120))
            evaluateAbstractData(abstractData);
    }

    /**
     * Maps each supported data type to the one number that is compared: booleans become 1 or 0,
     * body position its numeric code, inclination only its X component and MET level only its
     * vigorous field. A type not listed here is ignored without touching the window or the trigger
     * state.
     */
    private void evaluateAbstractData(AbstractData abstractData) {
        if (abstractData instanceof MovementAccelerationData) {
            MovementAccelerationData data = (MovementAccelerationData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getMovementAcceleration());
        } else if (abstractData instanceof StepsData) {
            StepsData data = (StepsData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getSteps());
        } else if (abstractData instanceof LightData) {
            LightData data = (LightData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getClear());
        } else if (abstractData instanceof SensorTemperatureData) {
            SensorTemperatureData data = (SensorTemperatureData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getTemperature());
        } else if (abstractData instanceof EdaSclMeanData) {
            EdaSclMeanData data = (EdaSclMeanData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getEdaSclMean());
        } else if (abstractData instanceof HrMeanData) {
            HrMeanData data = (HrMeanData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getHrMean());
        } else if (abstractData instanceof HrvIsValidData) {
            HrvIsValidData data = (HrvIsValidData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getHrvIsValid() ? 1 : 0);
        } else if (abstractData instanceof RmssdData) {
            RmssdData data = (RmssdData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getRmssd());
        } else if (abstractData instanceof BatteryLevelData) {
            BatteryLevelData data = (BatteryLevelData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getLevel());
        } else if (abstractData instanceof ChargingData) {
            ChargingData data = (ChargingData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getCharging() ? 1 : 0);
        } else if (abstractData instanceof BodyPositionData) {
            BodyPositionData data = (BodyPositionData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getBodyPosition().getValue());
        } else if (abstractData instanceof InclinationData) {
            InclinationData data = (InclinationData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getX());
        } else if (abstractData instanceof MetData) {
            MetData data = (MetData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getMet());
        } else if (abstractData instanceof MetLevelData) {
            MetLevelData data = (MetLevelData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getVigorous());
        } else if (abstractData instanceof SkinTemperatureData) {
            SkinTemperatureData data = (SkinTemperatureData) abstractData;
            evaluateLogicalOperator(data.getSampleTime(), data.getTemperature());
        }
    }

    private void evaluateLogicalOperator(Long sampleTime, Number value) {
        // Entries are keyed by sample time, so a repeated sample time replaces the stored value
        // instead of growing the window.
        window.put(sampleTime, value.doubleValue());
        boolean triggered = false;
        boolean firstComparator;
        boolean secondComparator;
        switch (logicalOperator) {
            // Inside range holds when value >= firstCompareValue and value < secondCompareValue;
            // with bounds 60 and 100 it accepts 60 but not 100.
            case insideRange:
                firstComparator = evaluateWindow(LogicalOperator.greaterOrEqual, this.firstComparator);
                secondComparator = evaluateWindow(LogicalOperator.less, this.secondComparator);

                triggered = firstComparator & secondComparator;
                break;
            // Outside range holds when value >= secondCompareValue or value <= firstCompareValue;
            // with bounds 60 and 100 both 60 and 100 count as outside.
            case outsideRange:
                firstComparator = evaluateWindow(LogicalOperator.greaterOrEqual, this.secondComparator);
                secondComparator = evaluateWindow(LogicalOperator.lessOrEqual, this.firstComparator);

                triggered = firstComparator | secondComparator;
                break;
            default:
                triggered = evaluateWindow(logicalOperator, this.firstComparator);
        }

        // Trigger state is reported for every evaluated sample, true or false, with the operator
        // name in the label and the raw value as text.
        setConditionStateAndTrigger("Generic Trigger triggerd: " + logicalOperator.name(), value.toString(), triggered);
    }

    private boolean evaluateWindow(LogicalOperator logicalOperator, LogicalOperatorExecutor comparator) {
        // if temporal operator "at least" then execute logicalOperator on whole window,
        // the count of logical checks must be the same of the window size (window size times logicalOperator)
        boolean overallState = false;
        switch (temporalOperator) {
            case atLeast:
                int condition;
                // percentage change mode needs one reference value, therefore one more than absolute
                if (thresholdType == ThresholdType.absolute)
                    condition = Math.max(temporalValue, 1);
                else
                    condition = Math.max(temporalValue, 1) + 1;
                // Nothing triggers until the window is full; with temporalValue 3 in absolute
                // mode, the first two samples always yield false.
                if (condition == window.values().size()) {
                    overallState = true;
                    for (Long windowKey : window.keySet()) {
                        // in percentage the first value is not evaluated. It is only used for reference.
                        if (window.firstKey().equals(windowKey) && thresholdType == ThresholdType.percentage)
                            continue;
                        boolean state = comparator.execute(logicalOperator, windowKey);
                        // Every evaluated entry must pass; with operator greater and threshold
                        // 100, window values 110, 120, 90 give false because of 90.
                        overallState = overallState & state;
                    }
                }
                break;
            // if temporal operator "at least once" then execute logicalOperator on window,
            // the count of logical checks must be the same of the window (window size times logicalOperator)
            case atLeastOnce:
                // Unlike at least, this branch also runs on a partly filled window and is true as
                // soon as any evaluated entry passes.
                overallState = false;
                for (Long windowKey : window.keySet()) {
                    // in percentage the first value is not evaluated. It is only used for reference.
                    if (window.firstKey().equals(windowKey) && thresholdType == ThresholdType.percentage)
                        continue;
                    boolean state = comparator.execute(logicalOperator, windowKey);
                    overallState = overallState | state;
                }
                break;
        }
        return overallState;
    }

    @Override
    public void putData(AbstractData data) {
        AlgorithmModel toProcess = synchronizer.putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if (toProcess != null) {
            calculate(toProcess);
        }
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(characteristic);

    }

    /**
     * As a TreeMap ordered by key, it evicts the smallest sample time, not the first inserted; a
     * sample older than everything in a full window is inserted and removed again in the same put.
     */
    private class WindowLinkedMap<K, T> extends TreeMap<K, T> {

        private int windowSize;

        private WindowLinkedMap(int size) {
            this.windowSize = size;
        }

        // drops the oldest entry once the window is exceeded
        @Override
        public T put(K key, T value) {
            T timestampValue = super.put(key, value);
            if (values().size() > windowSize) {
                remove(firstKey());
            }
            return timestampValue;
        }
    }

    enum ThresholdType {
        absolute, percentage;

        /**
         * Matching is exact and case-sensitive; any other text throws IllegalArgumentException,
         * which surfaces from init.
         */
        static ThresholdType getEnumByString(String stringValue) {
            if (stringValue.equals("absolute"))
                return absolute;
            else if (stringValue.equals("percentage change"))
                return percentage;
            else
                throw new IllegalArgumentException();
        }
    }

    enum TemporalOperator {
        atLeast, atLeastOnce;

        static TemporalOperator getEnumByString(String stringValue) {
            if (stringValue.equals("at least"))
                return atLeast;
            else if (stringValue.equals("at least once in"))
                return atLeastOnce;
            else
                throw new IllegalArgumentException();
        }
    }

    /**
     * insideRange and outsideRange are split by evaluateLogicalOperator into greaterOrEqual, less
     * and lessOrEqual checks; LogicalOperatorExecutor itself returns false for them.
     */
    enum LogicalOperator {
        equal, unequal, lessOrEqual, greaterOrEqual, less, greater, insideRange, outsideRange;

        static LogicalOperator getEnumByString(String stringValue) {
            if (stringValue.equals("equal"))
                return equal;
            else if (stringValue.equals("unequal"))
                return unequal;
            else if (stringValue.equals("greater"))
                return greater;
            else if (stringValue.equals("less"))
                return less;
            else if (stringValue.equals("greater or equal"))
                return greaterOrEqual;
            else if (stringValue.equals("less or equal"))
                return lessOrEqual;
            else if (stringValue.equals("inside range"))
                return insideRange;
            else if (stringValue.equals("outside range"))
                return outsideRange;
            else
                throw new IllegalArgumentException();
        }
    }

    /**
     * Compares one window entry with a fixed threshold, reading the enclosing algorithm's window
     * and thresholdType on each call.
     */
    private class LogicalOperatorExecutor {

        private Double comparatorValue;

        private LogicalOperatorExecutor(Double comparatorValue) {
            this.comparatorValue = comparatorValue;
        }

        private boolean execute(LogicalOperator operator, Long windowKey) {
            Double windowValue = window.get(windowKey);
            // In percentage mode the compared value is the absolute change from the next
            // lower-keyed entry, not the entry itself.
            if (thresholdType == ThresholdType.percentage) {
                // need at least one lower entry
                Map.Entry<Long, Double> lowerEntry = window.lowerEntry(windowKey);
                // The oldest entry has no predecessor and always fails.
                if (lowerEntry == null) return false;
                Double previousValue = lowerEntry.getValue();
                windowValue = Math.abs(windowValue - previousValue);
            }
            // The threshold sits on the left of compareTo, so for less a result > 0 means
            // threshold > value, that is value < threshold.
            switch (operator) {
                case equal:
                    // Double.equals makes equality exact, with no tolerance.
                    return getTypeSafeComparator(windowKey).equals(windowValue);
                case unequal:
                    return !getTypeSafeComparator(windowKey).equals(windowValue);
                case less:
                    return getTypeSafeComparator(windowKey).compareTo(windowValue) > 0;
                case greater:
                    return getTypeSafeComparator(windowKey).compareTo(windowValue) < 0;
                case lessOrEqual:
                    return getTypeSafeComparator(windowKey).compareTo(windowValue) >= 0;
                case greaterOrEqual:
                    return getTypeSafeComparator(windowKey).compareTo(windowValue) <= 0;
                default:
                    return false;
            }
        }

        /**
         * In percentage mode the threshold scales with the previous value: compare value 10 and
         * previous 80 give 8, so a change from 80 to 90, which is 10, passes greater. The lower
         * entry exists here because execute already returned false when it was missing.
         */
        private Double getTypeSafeComparator(Long windowKey) {
            if (thresholdType == ThresholdType.absolute)
                return comparatorValue;
            else
                return ((comparatorValue / 100) * window.lowerEntry(windowKey).getValue());
        }
    }
}
