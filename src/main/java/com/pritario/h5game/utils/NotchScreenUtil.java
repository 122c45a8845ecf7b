package com.pritario.h5game.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.pritario.h5game.MainAplication;

public class NotchScreenUtil {

    /**
     * The display cutout of the activity's window, or null before API 28, before the window is
     * attached, or on a screen without one.
     */
    private static DisplayCutout getDisplayCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null ? insets.getDisplayCutout() : null;
    }

    public static boolean hasNotchInScreen(Activity activity) {
        return getDisplayCutout(activity) != null;
    }

    /**
     * The cutout's top inset in pixels, 0 without a cutout.
     */
    public static int getNotchSize(Activity activity) {
        DisplayCutout cutout = getDisplayCutout(activity);
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    /**
     * The default display's rotation, one of Surface.ROTATION_0 to ROTATION_270.
     */
    public static int getScreenRotation() {
        DisplayManager displayManager = (DisplayManager) MainAplication.getContextObject()
                .getSystemService(Context.DISPLAY_SERVICE);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
    }
}
