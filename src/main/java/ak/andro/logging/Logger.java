/*
 * Static logging helpers that write to Logcat and also pass each line to LogWriter when the shared
 * config enables remote logging. logException and logClassMessage build a message from the class
 * name and do nothing when the class is null or logging is off. logError and logInfo always write
 * locally. Any call that reaches AKUniversalHelper before its config is set throws
 * IllegalStateException.
 */
package ak.andro.logging;

import ak.andro.config.AKUniversalHelper;

import android.util.Log;

public class Logger {

    public static void logException(Class type, String message, Exception ex) {
        if (type != null) {
            if (AKUniversalHelper.getInstance().isLoggingEnabled()) {
                logError("Error", type.getName() +
                        (message == null ? "" : " " + message) + " (Line :" +
                        ex.getStackTrace()[0].getLineNumber() + ")" + ":" + ex.toString());
            }
        }
    }

    public static void logClassMessage(Class type, String methodName, String message) {
        if (type != null) {
            if (AKUniversalHelper.getInstance().isLoggingEnabled()) {
                logError("Error", type.getName() +
                        (methodName == null ? "" : " " + methodName) + ":" + (message == null ? "null" : message));
            }
        }
    }

    public static void logError(String tag, String message) {
        // The tag argument goes into the message text. The Logcat tag itself is fixed per level.
        Log.e("Error", tag + ":" + message);
        sendToRemote("Error", tag + ":" + message);
    }

    public static void logInfo(String tag, String message) {
        Log.i("Info", tag + ":" + message);
        sendToRemote("Info", tag + ":" + message);
    }

    private static void sendToRemote(String level, String message) {
        if (AKUniversalHelper.getInstance().isRemoteLoggingEnabled()) {
            LogWriter.write(AKUniversalHelper.getInstance().getContext(), level, message);
        }
    }
}
