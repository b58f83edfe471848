/*
 * Takes a one-time snapshot of the activities that appear in the launcher, kept in a shared static
 * list, and derives stable file names from download urls. The list is filled only when getInstance
 * first builds the singleton, so reading launcherActivities before that call gives null.
 */
package com.aldemex.apt.mobi.vserv.android.service.media;

import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * Lists the installed launcher activities, and names download files after their url.
 */
public class LauncherAppScanner {

    /**
     * Volatile so that readers on other threads see the list once the constructor has set it.
     */
    public static volatile List launcherActivities;
    private static LauncherAppScanner instance;

    private LauncherAppScanner(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static synchronized LauncherAppScanner getInstance(Context context) {
        // Only the first caller's context is used. Apps installed later are missing from the list
        // for the life of the process.
        if (instance == null) {
            instance = new LauncherAppScanner(context);
        }
        return instance;
    }

    /**
     * The MD5 of the url in hex: the same name on every run, so a resume finds its file.
     */
    public static String getFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros,
            // so the name is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If MD5 or UTF-8 were unavailable, the decimal String hashCode is used instead. It is
            // shorter, may be negative, and collides more easily.
            return String.valueOf(url.hashCode());
        }
    }
}
