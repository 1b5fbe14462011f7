/*
 * Detects steps by averaging three axes into one scaled value and tracking its peaks and valleys.
 * It outputs 1 when the swing between the last two extremes exceeds sensitivity and is comparable
 * to the previous swing, and 0 otherwise. Its fields carry state across calls, so samples must
 * reach one instance in order.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.signal;

import android.hardware.SensorManager;
import android.util.Log;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

import timber.log.Timber;

public class StepFilter extends Filter<Float[], Float> {

    private final static String TAG = "StepFilter";

    @Property
    public Float sensitivity = 10.0f;

    private float mYOffset;
    private float [] mScale = new float[2];
    private float [] mLastValues = new float[3*2];
    private float [] mLastDirections = new float[3*2];
    private float [][] mLastExtremes = {new float[3*2], new float[3*2] };
    private float [] mLastDiff = new float[3*2];
    private int mLastMatch = -1;

    public StepFilter(){
        // mYOffset is 240; each axis maps to mYOffset + value * mScale[1], and that scale is
        // negative, so larger readings give a smaller v.
        mYOffset = 480 * 0.5f;
        mScale[0] = - (mYOffset * (1.0f/(SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = - (mYOffset * (1.0f/(SensorManager.MAGNETIC_FIELD_EARTH_MAX - SensorManager.MAGNETIC_FIELD_EARTH_MIN)));
    }

    @Override
    public String[] getChannelDescription() {
        return new String[] { "Step" } ;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    protected Float process(Float[] value, ValueMetaInfo meta, int node_id) {

        float vSum = 0;
        for (int i=0 ; i<3 ; i++)
            vSum += mYOffset + value[i] * mScale[1];

        float v = vSum / 3;

        float direction = (v > mLastValues[0] ? 1 : (v < mLastValues[0] ? -1 : 0));
        float result = 0.0f;

        // A reversal means the previous value was an extreme; no change (0 == -0) is none.
        if (direction != 0 && direction == - mLastDirections[0]) {
            // Direction changed
            int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
            // The previous value is the turning point: a rise after a fall stores a minimum in row
            // 0, and a fall after a rise stores a maximum in row 1.
            mLastExtremes[extType][0] = mLastValues[0];
            float diff = Math.abs(mLastExtremes[extType][0] - mLastExtremes[1 - extType][0]);

            if (diff > sensitivity) {

                // With a previous swing of 30, a new swing of 25 passes both ratio tests, while a
                // new swing of 100 fails the second, because 30 > 33.3 is false.
                boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[0]*2/3);
                boolean isPreviousLargeEnough = mLastDiff[0] > (diff/3);
                boolean isNotContra = (mLastMatch != 1 - extType);

                if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                    Timber.log(Log.INFO, "step");
                    mLastMatch = extType;
                    result = 1.0f;
                } else {
                    mLastMatch = -1;
                }
            }
            // Every reversal becomes the previous swing, even one below sensitivity.
            mLastDiff[0] = diff;
        }
        mLastDirections[0] = direction;
        mLastValues[0] = v;
        return result;
    }
}
