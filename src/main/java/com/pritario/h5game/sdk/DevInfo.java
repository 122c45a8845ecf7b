/*
 * Lazily created singleton that reads device, locale and time zone facts from Android's Build,
 * Locale and TimeZone, and formats time zone offsets as GMT strings through createGmtOffsetString
 * and appendNumber.
 */
package com.pritario.h5game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

public class DevInfo {

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly constructed instance.
     */
    private static volatile DevInfo ins = null;
    /**
     * Held weakly so the singleton does not keep a finished activity in memory; getActivity yields
     * null before setActivity or after collection.
     */
    private WeakReference<Activity> activityRef = null;

    private DevInfo(){}

    public static DevInfo getInstance(){
        if (ins == null) {
            synchronized (DevInfo.class) {
                if (ins == null) {
                    ins = new DevInfo();
                }
            }
        }
        return ins;
    }

    public void initDevInfo(Context context){

    }

    public void setActivity(Activity _activity){
        activityRef = new WeakReference<>(_activity);
    }
    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public String getIMEI(Context context) {
        return "";
    }

    public String getSystemLanguage(){
        return Locale.getDefault().getDisplayLanguage();
    }

    public Locale[] getSystemLanguageList(){
        return Locale.getAvailableLocales();
    }

    public String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public String getSystemModel(){
        return Build.MODEL; //手机型号
    }

    public String getSystemDevice(){
        return Build.DEVICE; //设备
    }

    public String getDeviceBrand(){
        return Build.BRAND;  //设备品牌
    }

    public String getDeviceBoard(){
        return Build.BOARD;  //手机主板名
    }

    public String getDeviceManufacturer(){
        return Build.MANUFACTURER;  //设备制造商
    }

    public static String getCountryZipCode(Context context){
        return context.getResources().getConfiguration().locale.getDisplayCountry();
    }

    public static String getCurrentTimeZone() {
        // getRawOffset ignores daylight saving, so the result is the standard offset, for example
        // 28800000 ms gives "GMT+08:00".
        return createGmtOffsetString(true, true, TimeZone.getDefault().getRawOffset());
    }

    public static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops leftover seconds; for -12600000 ms this gives -210 minutes, so
        // sign becomes '-', hours 210/60 = 3 and minutes 210%60 = 30, producing "GMT-03:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 fits the longest usual form "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads with zeros up to count digits, so 5 becomes "05"; a longer value such as 123
        // is appended whole, never truncated.
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

}
