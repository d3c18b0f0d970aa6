/*
 * Appends text lines to the app's log file.
 */
package it.solvatia.rtextractor.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

public class LogsHelper {

    /**
     * Appends the text as one line to a log file in the app's log folder. A log that cannot be
     * written is only reported, so it never stops the caller.
     */
    public static void writeLog(Context context, String text) {
        try {
            // A null folder is turned into an exception, so it takes the same report-only path as
            // a failed write.
            File logFolder = ApplicationHelper.getLogFolder(context);
            if (logFolder == null) {
                throw new Exception("log folder not available");
            }
            // The true flag appends instead of overwriting, and try-with-resources closes the file
            // even when a write fails.
            try (FileWriter writer = new FileWriter(new File(logFolder, ApplicationHelper.getLogFileName()), true)) {
                writer.write(text);
                writer.write("\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
