/*
 * Handles an uncaught exception by opening FatalErrorActivity, passing the throwable to ACRA,
 * waiting two seconds and then killing the process.
 */
package pl.zallatia.android.wapromobile.errorhandle;

import ZallaTia.Common.Logger;

import android.content.Context;
import android.content.Intent;

import org.acra.ACRA;

import pl.zallatia.android.wapromobile.activity.error.FatalErrorActivity;

public class WaproUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final Context _context;

    public WaproUncaughtExceptionHandler(Context context)
    {
        _context = context;
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e)
    {
        final Intent intent = new Intent(_context, FatalErrorActivity.class);
        // NEW_TASK is needed because the stored context need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _context.startActivity(intent);

        ACRA.getErrorReporter().handleException(e);

        // The pause gives the error screen and ACRA time to run before the process is killed; an
        // interrupt only cuts the wait short and is logged.
        try
        {
            //noinspection BusyWait
            Thread.sleep(2000);
        }
        catch (InterruptedException ex)
        {
            Logger.logMessage(Logger.LogType.Error, ex.getMessage());
        }

        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(10);

    }

}
