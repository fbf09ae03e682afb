/*
 * The error is written to the log before anything else, so it is recorded even when no application
 * instance exists to show it. The toast is posted to the main looper, so showErrorNotification can
 * be called from any thread.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import ZallaTia.Common.Exception.IErrorNotify;
import ZallaTia.Common.Logger;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.WaproMobileApplication;

/**
 * Pokazuje użytkownikowi błąd zgłoszony przez ExceptionHandler (komunikat toast w wątku głównym).
 */
public class ErrorNotify implements IErrorNotify {

    @Override
    public void showErrorNotification(String title, String message) {
        Logger.logMessage(Logger.LogType.Error, title + "\n" + message);
        final WaproMobileApplication application = Application.getInstance().getApplication();
        if (application == null)
            return;
        final String text = title + "\n" + message;
        // The combined text is built before posting, and the lambda captures only final values.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, text, Toast.LENGTH_LONG).show());
    }
}
