/*
 * Static helpers with no instance state apart from one shared byte array, which holds whatever
 * cacheBytes stored last.
 */
package com.priravex.cutphoto.unts.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.priravex.picture.photo.R;

/**
 * Keeps the image bytes handed from one screen to the next, and opens the help and the store page.
 */
public final class AppHelper {
    /**
     * Holds the array reference as passed in. It is null until the first cacheBytes call and is
     * replaced by each later call.
     */
    private static byte[] imageBytes;

    public static void cacheBytes(byte[] bytes) {
        imageBytes = bytes;
    }

    public static byte[] loadImageBytes() {
        return imageBytes;
    }

    public static void openTutorial(Context context) {
        // The dialog uses the AppAlertDialog style; its OK button has no listener and only closes
        // it.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppAlertDialog))
                .setTitle(R.string.tutorial_title)
                .setMessage(R.string.tutorial_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Throws ActivityNotFoundException when no store app is installed.
     */
    public static void rateApp(Context context) {
        // The URI carries this app's own package name, so the store opens this app's page.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
