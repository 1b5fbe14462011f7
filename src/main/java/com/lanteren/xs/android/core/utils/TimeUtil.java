/*
 * Schedules AlarmManager alarms in a way that depends on the Android version, and builds Calendar,
 * Date and Joda values for times of day. setAlarm picks set, setExact or setAlarmClock by API
 * level. From Marshmallow on it converts elapsed-realtime triggers to wall-clock time, so both
 * clock types go through setAlarmClock. The public wrappers feed it either a Calendar or a
 * seconds-from-now value. The calendar helpers read the default time zone and the current clock,
 * and zero seconds and milliseconds so results fall on whole minutes.
 */
package com.lanteren.xs.android.core.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class TimeUtil {

	private static final String TAG = TimeUtil.class.getSimpleName();

    /**
     * The trigger time must be in the clock of alarmType: wall-clock millis for the RTC types and
     * boot-relative millis for the ELAPSED types.
     */
    @TargetApi(23)
	public static void setAlarm(AlarmManager alarmService, int alarmType,
                                PendingIntent operation, long triggerAtMillis) {

        // Logging happens before the branch, so every scheduled alarm is logged as a wall-clock
        // date whatever the API level.
        logTime(alarmType, triggerAtMillis);

        // Before KitKat, set already fires at the exact time; from KitKat on, set is inexact, so
        // setExact is used instead.
        if (AndroidVersionUtil.isLower(Build.VERSION_CODES.KITKAT)) {
            alarmService.set(alarmType, triggerAtMillis, operation);
        } else if (AndroidVersionUtil.isLower(Build.VERSION_CODES.M)) {
            // Android version >= 4.4 < 6.0
            alarmService.setExact(alarmType, triggerAtMillis, operation);
        } else {

            // Android version >= 6.0
            if (alarmType == AlarmManager.RTC_WAKEUP || alarmType == AlarmManager.RTC) {
                setAlarmForDozeDevices(alarmService, operation, triggerAtMillis);
            } else if (alarmType == AlarmManager.ELAPSED_REALTIME
                    || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP) {

                // Moves the trigger by the same offset onto the wall clock. For example, if
                // elapsedRealtime is 5000 and the trigger is 65000, the alarm is set for now plus
                // 60000 ms.
                long rtc = System.currentTimeMillis() + (triggerAtMillis - SystemClock.elapsedRealtime());
                setAlarmForDozeDevices(alarmService, operation, rtc);
            }
        }

    }

    /**
     * Logs the trigger as a readable local date, converting elapsed-realtime values to wall-clock
     * time in the same way as setAlarm.
     */
    private static void logTime(int alarmType, long triggerAtMillis) {
        if (alarmType == AlarmManager.ELAPSED_REALTIME
                || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
            long rtc = System.currentTimeMillis() + (triggerAtMillis - SystemClock.elapsedRealtime());
            Timber.log(Log.DEBUG, "Alarm scheduled at: " + new Date(rtc).toString());
        } else if (alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP) {
            Timber.log(Log.DEBUG, "Alarm scheduled at: " + new Date(triggerAtMillis).toString());
        }
    }

    /**
     * Alarm-clock alarms are not deferred by Doze, which is why they are used from Marshmallow on.
     * triggerAtMillis must be wall-clock time here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setAlarmForDozeDevices(AlarmManager alarmService, PendingIntent operation, long triggerAtMillis) {

        Intent intent = new Intent(lanterenXS.getInstance(), HomeScreenActivity.class);
        // The request code is the current time in millis cast to int, so each call usually gets a
        // separate PendingIntent. FLAG_UPDATE_CURRENT refreshes a matching one.
        PendingIntent showOperation = PendingIntent.getActivity(lanterenXS.getInstance(),
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // showOperation opens the home screen when the user taps the system's upcoming-alarm info.
        // The operation is what actually runs when the alarm fires.
        alarmService.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, showOperation), operation);
    }


	public static void setRtcWakeupAlarm(AlarmManager alarmService,
			PendingIntent operation, Calendar cal) {
        // The Calendar is read in millis, so its time zone does not affect the alarm instant.
        setAlarm(alarmService, AlarmManager.RTC_WAKEUP, operation, cal.getTimeInMillis());
	}

    /**
     * secondsFromNow is multiplied by 1000 as a long, so large delays do not overflow int.
     */
    public static void setElapsedWakeupAlarm(AlarmManager alarmService, PendingIntent operation, long secondsFromNow) {

        if (AndroidVersionUtil.isLower(Build.VERSION_CODES.M)) {
            setAlarm(alarmService, AlarmManager.ELAPSED_REALTIME_WAKEUP, operation,
                    SystemClock.elapsedRealtime() + secondsFromNow * 1000);
        } else {
            // From Marshmallow on, this computes wall-clock time directly instead of going through
            // an ELAPSED conversion in setAlarm.
            long rtc = System.currentTimeMillis() + secondsFromNow * 1000;
            logTime(AlarmManager.RTC, rtc);
            setAlarmForDozeDevices(alarmService, operation, rtc);
        }
    }

    /**
     * Formats the local time of day as HH:mm:ss and parses that text as GMT. The result holds the
     * same clock reading on the epoch day in GMT, and the date part is dropped. If parsing fails,
     * the input is returned unchanged.
     */
    public static Date toGmt(Date date){
        SimpleDateFormat formatterGmt = new SimpleDateFormat("HH:mm:ss", Locale.US);
        formatterGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat parserLocal = new SimpleDateFormat("HH:mm:ss", Locale.US);
        try {
            date = formatterGmt.parse(parserLocal.format(date));
        } catch (ParseException e) {
            Timber.log(Log.ERROR, e);
        }

        return date;
    }

	/**
	 * toDateTime takes the date and zone from baseTime and the time fields from hourAndMinute. A
	 * result equal to baseTime is kept, and only an earlier one moves a day ahead.
	 */
	public static DateTime getNextHourMinute(LocalTime hourAndMinute, DateTime baseTime) {

		DateTime timeInBase = hourAndMinute.toDateTime(baseTime);

		if (timeInBase.isBefore(baseTime)) {
			timeInBase = timeInBase.plusDays(1);
		}

		return timeInBase;

	}
	
	/**
	 * get next occurrence of the hour and minute of the given time
	 */
	public static Calendar getNextHourMinute(Date fromTime) {
		// Only the hour and minute of fromTime are kept. Its date, seconds and millis are dropped.
		Calendar cal = dateToCalendar(fromTime);
		return TimeUtil.getNextHourMinute(
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE));
	}

	/**
	 * get next occurrence
	 */
	public static Calendar getNextHourMinute(int hr_of_day, int min) {

		// Because today's occurrence has zero seconds, the same minute counts as passed once any
		// second elapses. For example, 08:30 asked at 08:30:15 gives 08:30 tomorrow.
		Calendar nextHour = Calendar.getInstance();
		nextHour.setTimeInMillis(System.currentTimeMillis());
		
		// Calculate today's occurrence.
		Calendar startTime = TimeUtil.getTodayHourMinute(hr_of_day, min);
		
		// If today's occurrence has already passed, then schedule it for tomorrow.
		if (startTime.before(nextHour)) {
			// Calendar.add rolls over month and year ends, so 31 December moves to 1 January.
			startTime.add(Calendar.DATE, 1);
		}
		
		return startTime;
	}
	
	/**
	 * get occurrence of today
	 */
	public static Calendar getTodayHourMinute(Date fromTime) {
		Calendar cal = dateToCalendar(fromTime);
		return TimeUtil.getTodayHourMinute(cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE));
	}

	/**
	 * get occurrence of today
	 */
	public static Calendar getTodayHourMinute(int hr_of_day, int min) {

		// Initialize with the current time.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());

		// Set the given hour and minute on today's date
        Calendar startTime = (Calendar) currentTime.clone();
		// The clone keeps today's date and time zone, and only the time fields are replaced.
		// hr_of_day is 0 to 23.
		startTime.set(Calendar.HOUR_OF_DAY, hr_of_day);// 0-23
		startTime.set(Calendar.MINUTE, min);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);

		return startTime;
	}
	
	/**
	 * Returns midnight at the start of tomorrow in the default time zone.
	 */
	public static Calendar getNextDay() {
		Calendar.getInstance();
		
		Calendar nextDay = Calendar.getInstance();
		nextDay.setTimeInMillis(System.currentTimeMillis());
		nextDay.set(Calendar.HOUR_OF_DAY, 0);// 0-23
		nextDay.set(Calendar.MINUTE, 0);
		nextDay.set(Calendar.SECOND, 0);		
		nextDay.set(Calendar.MILLISECOND, 0);
		
		nextDay.add(Calendar.DATE, 1);

		return nextDay;
	}
	
	/**
	 * Returns midnight at the start of today in the default time zone.
	 */
	public static Calendar getCurrentDay() {
		Calendar.getInstance();
		
		Calendar currentDay = Calendar.getInstance();
		currentDay.setTimeInMillis(System.currentTimeMillis());
		currentDay.set(Calendar.HOUR_OF_DAY, 0);// 0-23
		currentDay.set(Calendar.MINUTE, 0);
		currentDay.set(Calendar.SECOND, 0);		
		currentDay.set(Calendar.MILLISECOND, 0);

		return currentDay;
	}
	
	/**
	 * get occurrence one minute after the given hour and minute of today
	 */
	public static Calendar getNextMinute(Date fromTime) {
		Calendar cal = dateToCalendar(fromTime);
		return TimeUtil.getNextMinute(cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE));
	}

	/**
	 * get occurrence one minute after the given hour and minute of today
	 */
	public static Calendar getNextMinute(int hr_of_day, int min) {

        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(System.currentTimeMillis());
		startTime.set(Calendar.HOUR_OF_DAY, hr_of_day);// 0-23
		startTime.set(Calendar.MINUTE, min);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		
		// Adding after setting lets 23:59 roll over to 00:00 on the following day.
		startTime.add(Calendar.MINUTE, 1);

		return startTime;
	}
	
	/**
	 * month is zero-based as in Calendar, so 0 is January. Fields left unset keep the current time
	 * zone.
	 */
	public static Calendar getCalendarFromInt(int year, int month, int day, int hr_of_day, int min) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);		
		cal.set(Calendar.HOUR_OF_DAY, hr_of_day);// 0-23
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Takes the year, month and day from dateCal and the hour and minute from time, with seconds
	 * and millis zeroed.
	 */
	public static Calendar getCalendarFromDateAndTime(Calendar dateCal, Calendar time) {		
		Calendar cal = Calendar.getInstance();		
		cal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));			
		cal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));			
		cal.set(Calendar.DATE, dateCal.get(Calendar.DATE));			
		cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));// 0-23
		cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
	/**
	 * Returns midnight at the start of the day containing time, in the default time zone.
	 */
	public static Calendar getDateCalendar(Calendar time) {
		Calendar cal = Calendar.getInstance();		
		cal.setTime(time.getTime());			
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	
	}
	
	/**
	 * start is inclusive and end is exclusive: a date equal to start is in range, one equal to end
	 * is not.
	 */
	public static Boolean isDateInRange(Calendar date, Calendar start, Calendar end){
		if ((start.before(date)||start.compareTo(date) ==0 )&& end.after(date)){			
			return true;
		} else return false;
	}
	
	public static Calendar dateToCalendar(Date input) {
		Calendar result = Calendar.getInstance();
		result.setTime(input);
		return result;
	}

	/**
	 * The stamp is year, month and day, then a literal T, then hours, minutes and seconds, then
	 * the offset from GMT as a sign and four digits.
	 */
	public static String getCurrentFileStamp() {
		SimpleDateFormat currentFileFormatter = new SimpleDateFormat(
                "yyyyMMdd'T'HHmmssZ", Locale.US); // fills in diff between local
                                                  // time and GMT after last
                                                  // element with Z
		return currentFileFormatter.format(new Date());
	}

    /**
     * System method uptimeMillis() returns a value that resets after device restart and take value 0.
     * Here we change the existing time by the time elapsed after restart and return result.
     *
     * @param lastSchedule time HH:MM as String to be updated for time after restart
     * @param uptimeMillis is returned from System method uptimeMillis() to get the time after restart
     *
     * @return result as int array of hours and minutes
     */
    public static int[] getTimeAfterRestart(String lastSchedule, long uptimeMillis) {

        String[] lastLocalSchedule = lastSchedule.split(":");
        int hoursBefore = Integer.parseInt(lastLocalSchedule[0]);
        int minutesBefore = Integer.parseInt(lastLocalSchedule[1]);

        // Uptime is cut to whole minutes and added to the stored time. For example, "10:50" with
        // 90 minutes of uptime gives minutesTmp 80, minutes 20 and hours 10+1+1, so the result is
        // 12:20. Input must be "H:M" with numeric parts, or split or parse throws.
        int minutes = (int) (uptimeMillis / (1000 * 60));

        int minutesTmp = minutesBefore + (minutes % 60);
        int minutesAfterRestart = minutesTmp % 60;
        int hoursAfterRestart = hoursBefore + (minutes / 60) + (minutesTmp / 60);

        return new int[]{hoursAfterRestart, minutesAfterRestart};
    }
}
