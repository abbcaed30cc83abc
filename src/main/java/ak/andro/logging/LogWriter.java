package ak.andro.logging;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the lines meant for remote logging in the app's file "ak_remote.log", one per line, for
 * sending later.
 */
public class LogWriter {

    public static synchronized void write(Context context, String level, String message) {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "ak_remote.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + level + " " + message + "\n");
        } catch (IOException e) {
            android.util.Log.e("LogWriter", "Unable to write the log", e);
        }
    }
}
