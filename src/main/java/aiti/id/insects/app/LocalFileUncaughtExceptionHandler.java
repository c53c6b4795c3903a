/*
 * Adds each uncaught exception, with the time and thread name, to crash.log in the app's private
 * files directory. It then hands the same exception to the handler that was installed before, so
 * the usual crash handling still runs after the entry is written.
 */
package aiti.id.insects.app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** Appends each uncaught exception to a log file in the app's files folder, then passes it on. */
public class LocalFileUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_FILE = "crash.log";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public LocalFileUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The true argument opens the file in append mode, so earlier crashes are kept.
        // Try-with-resources closes the writer before the exception is passed on.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), LOG_FILE), true))) {
            out.println(new Date() + " thread " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException e) {
            // A failed write is only logged, and delegation below still happens.
            Log.e(AppController.TAG, "crash log not written", e);
        }
        // With no previous handler, the exception stops here once it has been logged.
        if (previous != null)
            previous.uncaughtException(thread, ex);
    }
}
