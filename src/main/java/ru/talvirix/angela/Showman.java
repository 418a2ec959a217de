/*
 * Static helpers that write messages to Logcat under a shared tag and show them to the user as
 * dialogs or long toasts; each dialog and toast message is also logged.
 */
package ru.talvirix.angela;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Showman {
    private static final String TAG = "DEV";

    /**
     * String.valueOf turns a null message into the text "null" instead of failing.
     */
    public static void error(String mes) {
        Log.e(TAG, String.valueOf(mes));
    }

    public static void log(String mes) {
        // If Log.i throws NullPointerException, a fixed error line is written instead, so the
        // caller does not crash.
        try {
            Log.i(TAG, mes);
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException!");
        }
    }

    public static void log(String tag, String mes) {
        try {
            Log.i(tag, mes);
        } catch (NullPointerException e) {
            Log.e(tag, "NullPointerException!");
        }
    }

    public static void log(int mes) {
        Log.i(TAG, String.valueOf(mes));
    }

    public static void alert(Context context, @Nullable String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        // A null click listener means the OK button only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
        log(message);
    }

    public static void alert(Context context, Exception e) {
        // Uses a fixed title and the exception's message, which may be null.
        alert(context, "Ошибка!", e.getMessage());
    }

    public static void toast(Context context, String mes) {
        Toast toast = Toast.makeText(context, mes, Toast.LENGTH_LONG);
        // The default toast layout exposes its text as android.R.id.message; when that view is
        // absent, or the toast has no view at all (a text toast on API 30+ and under Robolectric),
        // centering is skipped.
        View view = toast.getView();
        TextView v = view != null ? view.findViewById(android.R.id.message) : null;
        if (v != null)
            v.setGravity(Gravity.CENTER);
        toast.show();
        log(mes);
    }

    /**
     * Shows the number as its decimal text.
     */
    public static void toast(Context context, int mes) {
        toast(context, String.valueOf(mes));
    }
}
