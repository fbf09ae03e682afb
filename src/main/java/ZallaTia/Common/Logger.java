/*
 * Writes messages to the Android log under the tag from Tag.getName, only while Debug.isDebug is
 * true; otherwise the calls do nothing. The three-argument form joins a business message and a
 * system message and passes the result through the same check.
 */
package ZallaTia.Common;

import android.util.Log;

public class Logger {
    public static void logMessage(LogType logType, String message) {
        // Null messages are dropped.
        if (Debug.isDebug() && message != null) {
            String messageTag = Tag.getName();
            switch (logType) {
                case Error:
                    Log.e(messageTag, message);
                    break;
                case Warning:
                    Log.w(messageTag, message);
                    break;
                case Debug:
                    Log.d(messageTag, message);
                    break;
            }
        }
    }

    public static void logMessage(LogType logType, String businessMessage, String systemMessage) {
        Logger.logMessage(logType, buildMessage(businessMessage, systemMessage));
    }

    private static String buildMessage(String businessMessage, String systemMessage) {
        // A null businessMessage makes the StringBuilder constructor throw; a null systemMessage
        // is simply left out, and ("Save failed", "timeout") becomes "Save failed timeout".
        StringBuilder message = new StringBuilder(businessMessage);
        if (systemMessage != null) {
            message.append(' ');
            message.append(systemMessage);
        }
        return message.toString();
    }

    public enum LogType {
        Error,
        Warning,
        Debug
    }
}
