/*
 * Drives the sensor-coupling screen for one algorithm: start loads the algorithm by id, picks the
 * sensor linked to it (falling back to the last stored sensor) and hands both to the view. A check
 * opens a chain on rxBleClient for the sensor's MAC address, writes the view's algorithm variables
 * as characteristics, confirms the algorithm's listed characteristic UUIDs and reads the
 * data-available and measurement-enabled states, folding the three answers into a
 * SensorCheckResult. sensorIsCapable turns that result into persisted variables or a view dialog,
 * while deleteDataOnSensor and stopMeasurement write to the sensor and then run the check again.
 * Progress goes out as SensorCheckStatus values on checkIsRunningSubject, which the view reads
 * through getCheckIsRunningObservable.
 */
package com.lanteren.xs.android.core.informedconsent.presenter;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.AgeFloat;
import com.lanteren.movisensgattlib.attributes.DataAvailable;
import com.lanteren.movisensgattlib.attributes.DeleteData;
import com.lanteren.movisensgattlib.attributes.EnumSensorLocation;
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled;
import com.lanteren.movisensgattlib.attributes.SensorLocation;
import com.lanteren.smartgattlib.attributes.EnumGender;
import com.lanteren.smartgattlib.attributes.Gender;
import com.lanteren.smartgattlib.attributes.Height;
import com.lanteren.smartgattlib.attributes.Weight;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository;
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository;
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository;
import com.lanteren.xs.android.core.informedconsent.contract.CoupleLanterenSensorContract;
import com.polidea.rxandroidble2.ad;
import com.polidea.rxandroidble2.ag;
import com.polidea.rxandroidble2.ai;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.b.c_2;
import io.reactivex.c.g;
import io.reactivex.c.h;
import io.reactivex.i.a_2;
import io.reactivex.k;
import io.reactivex.n;
import io.reactivex.o;
import io.reactivex.r;
import io.reactivex.v;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Presenter of a couple lanteren sensor activity
 */

public class CoupleLanterenSensorPresenter implements CoupleLanterenSensorContract.Presenter {
    private CoupleLanterenSensorContract.View view;
    private AlgorithmRepository algorithmRepository;
    private LanterenSensorRepository lanterenSensorRepository;
    private AlgorithmVariableRepository algorithmVariableRepository;
    /**
     * Client every sensor chain starts from; each check passes it the linked sensor's MAC address.
     */
    private ad rxBleClient;
    /**
     * Id that every repository query, delete and save in this presenter is keyed on.
     */
    private int algId;
    private Algorithm algorithm;
    private LanterenSensor lanterenSensor;
    /**
     * Handle of the current sensor chain; each new check overwrites it, and stop,
     * showCompatibilityError, sensorIsCapable and the stopMeasurement reply call a() on it.
     */
    private c_2 disposable;
    /**
     * Handle of the chain that pushes the idle status after a failed check; checkSensorIsCapable
     * calls a() on it and nulls it before publishing a new running status.
     */
    private c_2 delayedDisposable;
    /**
     * Carries SensorCheckStatus triples (running, successful, finished): (true,false,false) when a
     * check begins, (false,true,true) on success, (false,false,true) on failure and
     * (false,false,false) on reset.
     */
    private a_2<SensorCheckStatus> checkIsRunningSubject;
    /**
     * Connection captured in deleteDataOnSensor so its later step can rerun checkSensorCompose on
     * the same connection.
     */
    private ag connection;

    /**
     * @param view            active view
     * @param algId           algorithm id
     * @param rxBleClient     rx ble client handle
     */
    public CoupleLanterenSensorPresenter(CoupleLanterenSensorContract.View view, int algId, ad rxBleClient) {
        // Registers with the view before any field is set; the three repositories are created here
        // rather than passed in.
        view.setPresenter(this);
        this.view = view;
        this.algId = algId;
        this.rxBleClient = rxBleClient;
        this.algorithmRepository = new AlgorithmRepository();
        this.lanterenSensorRepository = new LanterenSensorRepository();
        this.algorithmVariableRepository = new AlgorithmVariableRepository();
        this.checkIsRunningSubject = a_2.a();
    }

    /**
     * Same setup as the first constructor, but with the given repositories instead of new ones.
     */
    public CoupleLanterenSensorPresenter(CoupleLanterenSensorContract.View view, int algId, ad rxBleClient, AlgorithmRepository algorithmRepository, LanterenSensorRepository lanterenSensorRepository, AlgorithmVariableRepository algorithmVariableRepository) {
        view.setPresenter(this);
        this.view = view;
        this.algId = algId;
        this.rxBleClient = rxBleClient;
        this.algorithmRepository = algorithmRepository;
        this.lanterenSensorRepository = lanterenSensorRepository;
        this.algorithmVariableRepository = algorithmVariableRepository;
        this.checkIsRunningSubject = a_2.a();
    }

    @Override
    public void start() {
        // The algorithm must be loaded before setLanterenSensor, which saves the sensor against
        // it.
        algorithm = getAlgorithm();
        // Null here means no sensor is linked to algId, which the fallback below handles.
        lanterenSensor = getSensorForId();
        if (lanterenSensor == null) {
            List<LanterenSensor> allSensors = lanterenSensorRepository.queryForAll();

            if (allSensors.size() > 0) {
                // If no sensor is linked to this algorithm, the last stored sensor is linked
                // instead. With an empty table lanterenSensor stays null, and the view is updated
                // with null.
                LanterenSensor temp = allSensors.get(allSensors.size() - 1);
                setLanterenSensor(temp.getSensorName(), temp.getSensorMac());
            }
        }
        view.updateSensorUI(lanterenSensor);
        view.buildAlgorithmUI(algorithm.getAlgorithmVariables());
    }


    @Override
    public void stop() {
        if (disposable != null) disposable.a();
    }

    @Override
    public Algorithm getAlgorithm() {
        return algorithmRepository.queryForId(algId);
    }

    @Override
    public LanterenSensor getSensorForId() {
        return lanterenSensorRepository.getFirstSensorForAlgorithmId(algId);
    }

    /**
     * Deletes the connection between the lanteren sensor and the algorithm.
     */
    private boolean deleteSensorAndAlgorithmConnection() {
        boolean result = false;

        // Without a held sensor the repository is not touched and false is returned.
        if (lanterenSensor != null) {
            result = lanterenSensorRepository.deleteSensorAndAlgorithmConnection(algId, lanterenSensor);
        }

        return result;
    }

    /**
     * Deletes the persisted variables of the algorithm and saves the given ones.
     *
     * @param algorithmVariables    algorithm variables to persist
     */
    private boolean persistAlgorithmValues(List<AlgorithmVariable> algorithmVariables) {
        // Deleting first makes the saved list replace the old variables instead of adding to them;
        // the result reflects only the save.
        algorithmVariableRepository.deleteVariablesForAlgorithmId(algId);

        return algorithmVariableRepository.saveVariables(algorithmVariables);
    }

    @Override
    public void setLanterenSensor(String sensorName, String sensorMac) {
        // Removes the previous link first, so the algorithm keeps a single linked sensor. On the
        // first call lanterenSensor is null and nothing is deleted.
        deleteSensorAndAlgorithmConnection();

        // The new sensor is built with its third flag true and saved against the algorithm loaded
        // in start.
        lanterenSensor = new LanterenSensor(sensorName, sensorMac, true);

        lanterenSensorRepository.saveSensor(lanterenSensor, algorithm);
    }

    @Override
    public void checkSensorIsCapable() {
        // Without a linked sensor nothing happens and the view receives no status.
        if (lanterenSensor != null) {
            if (delayedDisposable != null) {
                delayedDisposable.a();
                delayedDisposable = null;
            }

            // The running status goes out before the values are collected and the chain is built.
            checkIsRunningSubject.b_(new SensorCheckStatus(true, false, false));

            // Values are collected once; the same list feeds the write step and, on success,
            // persistAlgorithmValues.
            List<AlgorithmVariable> algVars = view.collectAlgorithmValues();

            // The composed result goes to sensorIsCapable with this algVars list, and any error
            // goes to showCompatibilityError.
            disposable = rxBleClient.a(lanterenSensor.getSensorMac())
                    .a(false)
                    .a((o<ag, SensorCheckResult>) sensor -> checkSensorCompose(sensor, algVars))
                    .a(io.reactivex.a.b.a_2.a())
                    .a((g<SensorCheckResult>) result -> sensorIsCapable(result, algVars), (g<Throwable>) this::showCompatibilityError);
        }
    }

    /**
     * Helper method to show the error of a failed sensor check
     * @param e the thrown exception
     */
    private void showCompatibilityError(Throwable e) {
        // Pushes the finished-unsuccessful status now, then builds a chain from the idle status
        // with a five-second argument that feeds the subject, keeping its handle in
        // delayedDisposable.
        if (disposable != null) disposable.a();

        checkIsRunningSubject.b_(new SensorCheckStatus(false, false, true));

        delayedDisposable = r.b(new SensorCheckStatus(false, false, false))
                .a(5, TimeUnit.SECONDS)
                .d(checkIsRunningSubject::b_); // reset on disconnect, timeout, crash

        c.a.a_2.a(e);

        // A disconnect gets its own message; every other error, including the
        // IllegalArgumentException thrown in deleteDataOnSensor, goes to showException.
        if (e instanceof BleDisconnectedException) {
            view.showDisconnectMessage();
        } else {
            view.showException(e);
        }
    }

    /**
     * Builds one entry per characteristic UUID the algorithm lists, each taking that UUID from the
     * services and keeping the characteristic only when non-null; with no listed UUIDs a single
     * true entry stands in.
     */
    private k<Boolean> checkNecessaryCharacteristicsAreAvailable(ag connection) {
        final List<k<Boolean>> checkList = new ArrayList<>();

        if (algorithm.getCharacteristics().size() > 0) {
            for (final UUID uuid : algorithm.getCharacteristics()) {
                checkList.add(connection.a()
                        .a((h<ai, v<BluetoothGattCharacteristic>>) services -> services.a(uuid))
                        .c(rxBleCharacteristic -> rxBleCharacteristic != null)
                        .b()
                );
            }
        } else {
            checkList.add(k.c(true));
        }

        // The combiner ignores the individual values and returns true, and the error lambda logs
        // and returns false, so the caller gets a plain yes or no.
        return k
                .b(checkList, args -> true)
                .f(e -> {
                    c.a.a_2.a(e);
                    return false;
                });
    }

    /**
     * Builds one entry per variable: one with a characteristic UUID is converted by
     * getAttributeFromAlgorithmVariable and its bytes written to that characteristic, the reply
     * kept only when non-null; one without a UUID adds a true placeholder. Three variables, one
     * without a UUID, give two writes and one placeholder.
     */
    private k<Boolean> writeCharacteristics(ag connection, List<AlgorithmVariable> algorithmVariables) {
        final List<r<Boolean>> writeCharList = new ArrayList<>();

        if (algorithmVariables.size() > 0) {
            for (AlgorithmVariable variable : algorithmVariables) {
                if (variable.getCharUUID() != null) {
                    final AbstractReadWriteAttribute attribute = getAttributeFromAlgorithmVariable(variable);

                    writeCharList.add(connection.a(attribute.getCharacteristic().getUuid(), attribute.getBytes())
                            .c(bytes -> bytes != null));
                } else {
                    writeCharList.add(r.b(true));
                }
            }

            // As in checkNecessaryCharacteristicsAreAvailable, the combiner returns true whatever
            // the values, and the error lambda yields false.
            return r
                    .a(writeCharList, args -> true)
                    .d(e -> false)
                    .b();
        } else {
            // An empty variable list writes nothing and reports true.
            return k.c(true);
        }
    }

    @Override
    public void deleteDataOnSensor() {
        // Announces a running check, since a full check follows the delete.
        checkIsRunningSubject.b_(new SensorCheckStatus(true, false, false));

        List<AlgorithmVariable> algVars = view.collectAlgorithmValues();

        // Keeps the connection in the field, then combines a DataAvailable reading with a write of
        // DeleteData(true) into one boolean per connection.
        disposable = rxBleClient.a(lanterenSensor.getSensorMac())
                .a(false)
                .a((g<ag>) connection -> this.connection = connection)
                .b((h<ag, n<Boolean>>) connection ->
                                k.a(connection.a(DataAvailable.CHARACTERISTIC.getUuid())
                                                .b((h<k<byte[]>, n<byte[]>>) observable -> observable)
                                                .e(DataAvailable::new),
                                        connection.a(
                                                DeleteData.CHARACTERISTIC.getUuid(),
                                                new DeleteData(true).getBytes()
                                        )
                                                .b(),
                                (dataAvailable, bytes) -> bytes != null && !dataAvailable.getDataAvailable()
                                )
                )
                .b((h<Boolean, n<SensorCheckResult>>) success -> {
                    // Success needs the delete write to have returned bytes and the DataAvailable
                    // value to be false; bytes with data still flagged gives false and this throw.
                    // On success the stored connection goes through checkSensorCompose, so the
                    // delete is followed by a full check with the same variables.
                    if (!success) throw new IllegalArgumentException("Could'nt delete data");
                    else return k
                            .c(connection)
                            .a((o<ag, SensorCheckResult>) sensor -> checkSensorCompose(sensor, algVars));
                })
                .a(5, TimeUnit.SECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .a((g<SensorCheckResult>) result -> sensorIsCapable(result, algVars), (g<Throwable>) this::showCompatibilityError);
    }

    @Override
    public void stopMeasurement() {
        // Writes MeasurementEnabled(false) and wraps the reply bytes in a MeasurementEnabled; the
        // value itself is not inspected, any reply counts as done.
        checkIsRunningSubject.b_(new SensorCheckStatus(true, false, false));

        disposable = rxBleClient.a(lanterenSensor.getSensorMac())
                .a(false)
                .e(connection ->
                        connection.a(
                                MeasurementEnabled.CHARACTERISTIC.getUuid(),
                                new MeasurementEnabled(false).getBytes()
                        ).b()
                )
                .b((h<k<byte[]>, n<byte[]>>) observable -> observable)
                .e((h<byte[], MeasurementEnabled>) MeasurementEnabled::new)
                .a(io.reactivex.a.b.a_2.a())
                .a((g<MeasurementEnabled>) measurementEnabled -> {
                    // After the reply the current handle gets a(), and checkSensorIsCapable starts
                    // a fresh check that overwrites disposable.
                    if (disposable != null) disposable.a();

                    checkSensorIsCapable();
                }, (g<Throwable>) this::showCompatibilityError);
    }


    /**
     *  Private method to check the characteristics and measurement state of a sensor.
     *
     * @param connection  Sensor connection handle
     * @param algVars     current values of algorithm variables
     * @return  SensorCheckResult representing the result
     */
    private n<SensorCheckResult> checkSensorCompose(k<ag> connection, List<AlgorithmVariable> algVars) {
        // For each connection the three steps are combined into one SensorCheckResult, in
        // constructor order: write result, availability result, sensor state. The writes are thus
        // part of every check, not a separate step.
        return connection.b((h<ag, n<? extends SensorCheckResult>>) conn ->
                        k.a(
                                writeCharacteristics(conn, algVars),
                                checkNecessaryCharacteristicsAreAvailable(conn),
                                checkSensorState(conn),
                                SensorCheckResult::new
                        )
        );
    }


    /**
     * Callback method called when checkSensorCompose succeeds, and takes the correct actions to persist or communicate the results.
     *
     * @param sensorcheck result of the sensor check
     * @param algVars     current values of algorithm variables
     */
    public void sensorIsCapable(SensorCheckResult sensorcheck, List<AlgorithmVariable> algVars) {
        if(disposable != null) disposable.a();

        // Success pushes the success status, persists the variables, then flags the sensor to
        // connect and updates it.
        if(sensorcheck.canStart()) {
            checkIsRunningSubject.b_(new SensorCheckStatus(false, true, true));

            persistAlgorithmValues(algVars);

            lanterenSensor.setShouldConnect(true);
            lanterenSensorRepository.updateSensor(lanterenSensor);
        } else {
            // A running measurement is reported before leftover data, and only when neither
            // applies is the sensor treated as not capable; measurement false and data true gives
            // the delete dialog. The two dialog branches push no status, so the subject keeps
            // (true,false,false) until the view cancels or resets.
            if(sensorcheck.measurementEnabled) {
                view.showMeasurementRunningDialog();
            } else if(sensorcheck.sensorStoppedAndDataAvailable()) {
                view.showDeleteDataOnSensorDialog();
            } else {
                // Mirrors showCompatibilityError: the finished-unsuccessful status now, the idle
                // status later through delayedDisposable.
                checkIsRunningSubject.b_(new SensorCheckStatus(false, false, true));

                delayedDisposable = r
                        .b(new SensorCheckStatus(false, false, false))
                        .a(5, TimeUnit.SECONDS)
                        .d(checkIsRunningSubject::b_); // reset on disconnect, timeout, crash

                view.showSensorIsNotCapableError();
            }
        }
    }

    @Override
    public k<SensorCheckStatus> getCheckIsRunningObservable() {
        // Returns the subject itself, typed as k.
        return checkIsRunningSubject;
    }

    @Override
    public void cancelCheckSensor() {
        // Both this and resetSensorCheckStatus only push the idle status; neither calls a() on the
        // current chain handle.
        checkIsRunningSubject.b_(new SensorCheckStatus(false, false, false));
    }

    @Override
    public void resetSensorCheckStatus() {
        checkIsRunningSubject.b_(new SensorCheckStatus(false, false, false));
    }



    /**
     * Private helper method to check the measurement state
     *
     * @param connection    BLE connection handle to the device
     * @return  An observable which emits an instance {@link StartBluetoothConnectionModel} where all relevant states are emitted
     */
    private k<StartBluetoothConnectionModel> checkSensorState(ag connection){
        // Reads the DATA_AVAILABLE and MEASUREMENT_ENABLED characteristics, wraps each in its
        // attribute type and combines the pair into a StartBluetoothConnectionModel, from which
        // SensorCheckResult takes both flags.
        return k.a(connection.c(LanterenCharacteristics.DATA_AVAILABLE.getUuid()).c(DataAvailable::new).b(),
                connection.c(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid()).c((h<byte[], MeasurementEnabled>) MeasurementEnabled::new).b(),
                StartBluetoothConnectionModel::new
        );
    }

    /**
     * Helper method to resolve an algorithm variables to its characteristic {@link AbstractReadWriteAttribute}
     *
     * @param variable  Instance of {@link AlgorithmVariable} to resolve
     * @return  Instance of {@link AbstractReadWriteAttribute}
     */
    private AbstractReadWriteAttribute getAttributeFromAlgorithmVariable(AlgorithmVariable variable) {
        // The variable's string value is parsed per characteristic: age, weight and height as
        // Double, sensor location and gender as Short mapped through their enum's getByValue. A
        // non-numeric value makes valueOf throw NumberFormatException; any other characteristic
        // yields null.
        final Characteristic<? extends AbstractAttribute> characteristic = LanterenCharacteristics.lookup(variable.getCharUUID());

        if (characteristic.equals(AgeFloat.CHARACTERISTIC)) {
            return new AgeFloat(Double.valueOf(variable.getVariableValue()));
        } else if (characteristic.equals(Weight.CHARACTERISTIC)) {
            return new Weight(Double.valueOf(variable.getVariableValue()));
        } else if (characteristic.equals(Height.CHARACTERISTIC)) {
            return new Height(Double.valueOf(variable.getVariableValue()));
        } else if (characteristic.equals(SensorLocation.CHARACTERISTIC)) {
            return new SensorLocation(EnumSensorLocation.getByValue(Short.valueOf(variable.getVariableValue())));
        } else if (characteristic.equals(Gender.CHARACTERISTIC)) {
            return new Gender(EnumGender.getByValue(Short.valueOf(variable.getVariableValue())));
        } else {
            return null;
        }
    }

    /**
     * CheckResult class representing the result of checkSensorCompose method.
     */
    public static class SensorCheckResult {
        private boolean charsWritten;                   // Are associated characteristics correctly written?
        private boolean charsAvailable;                 // Are associated characteristics available at the sensor?
        private boolean measurementEnabled;             // Is measurement currently active?
        private boolean dataAvailable;                  // Is data still available?

        /**
         * The two booleans arrive in the order write result, availability result; both sensor
         * flags come from the state model.
         */
        SensorCheckResult(boolean charsW, boolean charsA, StartBluetoothConnectionModel connectionModel) {
            charsWritten = charsW;
            charsAvailable = charsA;
            measurementEnabled = connectionModel.getMeasurementEnabled();
            dataAvailable = connectionModel.getDataAvailable();
        }

        /**
         * Starting needs both characteristic checks true and both sensor flags false; all true
         * except measurementEnabled also true gives false.
         */
        boolean canStart() {
            return (charsAvailable && charsWritten && !measurementEnabled && !dataAvailable);
        }

        boolean sensorStoppedAndDataAvailable() {
            // True only when measurement is off but data remains, the case that leads to the
            // delete dialog.
            return !measurementEnabled && dataAvailable;
        }
    }

    public static class SensorCheckStatus {
        private boolean checkIsRunning;                 // Is the check for the sensor currently running?
        private boolean checkWasSuccessful;             // Was the check for the sensor successful?
        private boolean checkIsFinished;                // Flag if check is finished

        public SensorCheckStatus(boolean isRunning, boolean wasSuccessful, boolean isFinished) {
            this.checkIsRunning = isRunning;
            this.checkWasSuccessful = wasSuccessful;
            this.checkIsFinished = isFinished;
        }

        /**
         * Equality by the three flags, matching hashCode so equal statuses hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SensorCheckStatus that = (SensorCheckStatus) o;

            if (checkIsRunning != that.checkIsRunning) return false;
            if (checkWasSuccessful != that.checkWasSuccessful) return false;
            return checkIsFinished == that.checkIsFinished;
        }

        @Override
        public int hashCode() {
            // Folds the flags into a 31-based hash in field order; (true,false,true) gives 1, then
            // 31, then 962.
            int result = (checkIsRunning ? 1 : 0);
            result = 31 * result + (checkWasSuccessful ? 1 : 0);
            result = 31 * result + (checkIsFinished ? 1 : 0);
            return result;
        }

        public boolean isCheckRunning() {
            return checkIsRunning;
        }

        public boolean isCheckSuccessful() {
            return checkWasSuccessful;
        }

        public boolean isCheckFinished() {
            return checkIsFinished;
        }

        @Override
        public String toString() {
            return "SensorCheckStatus{" +
                    "checkIsRunning=" + checkIsRunning +
                    ", checkWasSuccessful=" + checkWasSuccessful +
                    ", checkIsFinished=" + checkIsFinished +
                    '}';
        }
    }
}
