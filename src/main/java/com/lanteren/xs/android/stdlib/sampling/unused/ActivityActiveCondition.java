/*
 * Polls the running app processes and sets the condition true while a foreground process has
 * exactly the name in processName, false otherwise. init fetches the ActivityManager; turning the
 * source on schedules the Runnable on the Handler, which checks and then reposts itself every
 * 10000 ms until the source turns off.
 */
package com.lanteren.xs.android.stdlib.sampling.unused;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import timber.log.Timber;

import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.FlowNode;

import java.util.List;

public class ActivityActiveCondition extends Condition {
    public String processName;
    public long checkInterval;
    private ActivityManager activityManager = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object.
     */
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
	@Override
	public void run() {
	    boolean activityActive = false;
	    List<RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
	    for (int i = 0; i < pids.size(); i++) {
		RunningAppProcessInfo info = pids.get(i);
		if(info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		    Timber.log(Log.DEBUG,"Current active process is: "+info.processName);
		    if (info.processName.equals(processName)) {
			activityActive = true;
		    }
		}
	    }
	    if (activityActive) {
		setState(true);
	    } else {
		setState(false);
	    }
	    mHandler.postDelayed(this, 10000);
	}
    };

    @Override
    public void init() {
	activityManager =
		(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void onSourceStateChanged(FlowNode flowNode, boolean state) {
	if (state) {
	    // Clearing first keeps a single pending poll when the source turns on twice; the first
	    // check runs after 100 ms.
	    mHandler.removeCallbacks(mUpdateTimeTask);
	    mHandler.postDelayed(mUpdateTimeTask, 100);
	} else {
	    mHandler.removeCallbacks(mUpdateTimeTask);
	}
    }

}
