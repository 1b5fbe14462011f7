/*
 * Runs an upload as one unique WorkManager job named "Upload" and keeps this started service
 * alive, holding a partial wake lock, while that job runs. A start command queues the job only
 * when none is running. Otherwise it posts the running job's progress on the default EventBus. The
 * service observes the job's WorkInfo and, once the job is finished, stops observing, releases the
 * wake lock and stops itself. Destroying the service cancels the job, first aborting the shared
 * HTTP access if the job was still running.
 */
package com.lanteren.xs.android.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.upload.UploadRunnable;
import com.lanteren.xs.android.core.utils.WorkManagerUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class UploadService extends Service implements Observer<WorkInfo> {

    private static final String COMMAND = "command";
    private static final String COMMAND_START = "start";

    private WorkManager workManager;
    private EventBus mEventBus;
    private LiveData<WorkInfo> mWorkInfoLiveData;

    private PowerManager.WakeLock mWakeLock;
    private final String WAKELOCK_KEY = "lanterenXS:XS_UPLOAD";


    /**
     * Only an intent carrying the start command makes onStartCommand act; calling this while an
     * upload runs re-posts its progress instead of queueing a second job.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(COMMAND, COMMAND_START);
        context.startService(intent);
    }

    /**
     * Stopping goes through onDestroy, which cancels the "Upload" work.
     */
    public static void stop(Context context) {
       context.stopService(new Intent(context, UploadService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mEventBus = EventBus.getDefault();
        workManager = WorkManager.getInstance(getApplication());

        Context context = getBaseContext();
        // Created once per service instance so that onStartCommand, onChanged and onDestroy can
        // acquire and release it.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        }


    }

    @Override
    public void onDestroy() {

        // Stop observing the upload work; if it is still running, abort the HTTP access before the
        // service goes away.
        if (mWorkInfoLiveData != null) mWorkInfoLiveData.removeObserver(this);
        // The HTTP access is aborted only while the job is still running, so a finished upload
        // leaves it untouched.
        List<WorkInfo> list = WorkManagerUtil.INSTANCE.getRunningWorkInfoList(workManager, "Upload");
        if(list.size()>0){
            lanterenXS.getInstance().getHttpAccess().abort();
        }

        workManager.cancelUniqueWork("Upload");
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no command, so nothing starts; START_NOT_STICKY also keeps the
        // system from recreating the service after it is killed.
        if (intent==null) return Service.START_NOT_STICKY;

        String command = intent.getStringExtra(COMMAND);
        if (COMMAND_START.equals(command)) {

            List<WorkInfo> list = WorkManagerUtil.INSTANCE.getRunningWorkInfoList(workManager, "Upload");

            // Each enqueue here is paired with one wake lock acquire, which onChanged releases
            // when the job finishes.
            if (list.isEmpty()) {
                mWakeLock.acquire();
                OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(UploadRunnable.class).build();
                workManager.enqueueUniqueWork("Upload", ExistingWorkPolicy.REPLACE, uploadWork);
                mWorkInfoLiveData = workManager.getWorkInfoByIdLiveData(uploadWork.getId());
                // observeForever is needed because a Service is no lifecycle owner; the observer
                // must be removed by hand, which onChanged and onDestroy do.
                mWorkInfoLiveData.observeForever(this);
            } else {

                WorkInfo workInfo = list.get(0);
                if (workInfo != null) {
                    Data data = workInfo.getProgress();

                    // Integer.MIN_VALUE marks a key the worker has not reported; before its first
                    // progress update, both values reach the event as MIN_VALUE.
                    int currentProgress = data.getInt("current_progress_current", Integer.MIN_VALUE);
                    int total = data.getInt("current_progress_total", Integer.MIN_VALUE);

                    //Update progress, the worker was already running.
                    mEventBus.post(new UploadProgressEvent(currentProgress, total));
                }
            }
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onChanged(WorkInfo workInfo) {
        if(workInfo==null) return;
        // Succeeded, failed and cancelled are all finished states, so any outcome ends the
        // service.
        if(workInfo.getState().isFinished()){
            if (mWorkInfoLiveData != null) mWorkInfoLiveData.removeObserver(this);
            mWakeLock.release();
            stopSelf();
        }
    }

    /**
     * Holds the given result map itself, not a copy.
     */
    public static class UploadFinishEvent {
        private HashMap<String,String> mValue;

        public UploadFinishEvent(HashMap<String, String> value){
            mValue = value;

        }

        public HashMap<String, String> getResult(){
            return mValue;
        }
    }

    public static class UploadFailedEvent {
    }

    /**
     * Values come straight from the worker's progress data, so either may be Integer.MIN_VALUE.
     */
    public static class UploadProgressEvent {
        private int mCurrent;
        private int mTotal;

        public UploadProgressEvent(int current, int total){
            mCurrent = current;
            mTotal = total;

        }

        public int getCurrent() {
            return mCurrent;
        }

        public int getTotal() {
            return mTotal;
        }
    }
}
