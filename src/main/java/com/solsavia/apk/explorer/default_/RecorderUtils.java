/*
 * Static helpers for the recorder: elapsed-time text, timestamps for file names, and a short
 * toast.
 */
package com.solsavia.apk.explorer.default_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint({"SimpleDateFormat"})
public class RecorderUtils {
  public static String formatDuration(int durationMs) {
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    // Example: 3725000 ms is 3725 s, or 1 h 2 min 5 s, which gives "01:02:05". Under an hour the
    // hours field is dropped, so 63000 ms gives "01:03".
    int totalSeconds = durationMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;
    formatBuilder.setLength(0);
    return hours > 0 ? formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  public static String formatTimestamp(long timestamp) {
    // Local time at one-second resolution in a fixed-width pattern, so the names sort in time
    // order.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timestamp);
    return dateFormat.format(cal.getTime());
  }

  public static Toast showToast(Context context, CharSequence text) {
    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    toast.show();
    return toast;
  }
}
