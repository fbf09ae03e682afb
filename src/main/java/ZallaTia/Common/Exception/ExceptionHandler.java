/*
 * Turns exceptions into translated user messages, logs them through Logger and ACRA, and shows
 * them through the notifier stored by initialize. handleException runs collectExceptionDetails,
 * logException and showErrorMessage in that order, and handleExceptionRethrow adds a rethrow after
 * them. initGlobalHandler sends uncaught throwables through the same path, then starts
 * ActivityCrashScreen in a new task and kills the process after a delay.
 */
package ZallaTia.Common.Exception;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Logger;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;

import org.acra.ACRA;

/** Obsługa wyjątków. */
public class ExceptionHandler {
	private static IErrorNotify ErrorNotifier;
	/**
	 * Translated once, when the class is loaded, so Dictionary must be usable at that moment.
	 */
	public final static String ErrorTitle = Dictionary.getInstance().translate("b13102f0-b955-4dbd-afa2-5093822488d4", "Wystąpił błąd w aplikacji.", ContextType.UserMessage);

	/** Inicjalizuje obsługę wyjątków.
	 * @param errorNotifier obiekt do powiadamiania o błędzie
	 */
	public final static void initialize(IErrorNotify errorNotifier) {
		ErrorNotifier = errorNotifier;
	}

	/** Obsługa wyjątków. Wyjątki są ponownie zgłaszane.
	 * @param ex wyjątek
	 * @throws Exception wyjątek
	 */
	public static void handleExceptionRethrow(Exception ex) throws Exception {
		// The error is logged and shown first, then the same instance is thrown, so the caller
		// still gets the original stack trace.
		handleException(ex);
		throw ex;
	}
	
	/** Obsługa wyjątków. Wyjątki nie są ponownie zgłaszane.
	 * @param ex wyjątek
	 */
	public static void handleException(Throwable ex) {
		String message = collectExceptionDetails(ex);
		
		logException(ex);
		// The raw exception message is appended after the category text. A null message appears as
		// the word null, so a bare NullPointerException shows the missing-value text, a newline,
		// then null.
		showErrorMessage(message + "\n" + ex.getMessage());
	}

	
	/**
	 * Pobiera szczegóły błędu. W ramach zbierania danych, ustalana jest wiadomość dla użytkownika.
	 * @param ex wyjątek
	 * @return wiadomość błedu
	 */
	private static String collectExceptionDetails(Throwable ex) {
		String message = null;
		
		// Checks run top to bottom and the first match wins. UnknownHostException and
		// SocketException both extend IOException, so they must stay above the IOException branch
		// to keep their own messages.
		if (ex instanceof LibraryException) {
			message = ((LibraryException)ex).getDescription();
		}
		else if (ex instanceof NullPointerException) {
			message = Dictionary.getInstance().translate("5a7c8309-86d9-4777-b3b6-7daab08b7855", "Brak oczekiwanej wartości.", ContextType.UserMessage);
		}
		else if (
					(ex instanceof ClassNotFoundException) ||
					(ex instanceof IllegalAccessException) ||
					(ex instanceof InvocationTargetException) ||
					(ex instanceof NoSuchFieldException) ||
					(ex instanceof NoSuchMethodException)) 
		{
			message = Dictionary.getInstance().translate("a1fa48f6-b940-4ec2-97d8-e24dc449c0ba", "Błąd w strukturze aplikacji.", ContextType.UserMessage);
		}
		else if (
					(ex instanceof ArrayIndexOutOfBoundsException) ||
					(ex instanceof ClassCastException) ||
					(ex instanceof IndexOutOfBoundsException)) 
		{
			message = Dictionary.getInstance().translate("a1fa48f6-b940-4ec2-97d8-e24dc449c0ba", "Błąd w strukturze aplikacji.", ContextType.UserMessage);
		}
		else if ((ex instanceof UnknownHostException)) {
			message = "Niepoprawny adres IP lub nazwa hosta.";
		}
		else if ((ex instanceof SocketException)) {
			message = ex.getLocalizedMessage();
		}
		else if (ex instanceof IOException) {
			message = Dictionary.getInstance().translate("918e02c1-caa1-4ad6-9d1a-ce8912de8332", "Błąd przy próbie dostępu do danych.", ContextType.UserMessage);
		}
		else if (ex instanceof ParseException) {
			message = Dictionary.getInstance().translate("f5c661ac-fdd4-4287-83ea-907e29f0d045", "Błąd przy probie konwersji danych.", ContextType.UserMessage);
		}
		else if (ex instanceof SQLException) {
			message = Dictionary.getInstance().translate("8da07473-1421-4960-aac8-b6690f99ef90", "Błąd związany z bazą danych.", ContextType.UserMessage);
		}
		else if (ex instanceof ArithmeticException) {
			message = Dictionary.getInstance().translate("23a59dbb-0555-4819-b0c8-df7aa30084a5", "Błąd w obliczeniach.", ContextType.UserMessage);
		}
		else {
			message = Dictionary.getInstance().translate("e83886ef-0471-43c1-a899-960dfae235cf", "Błąd nieokreślony.", ContextType.UserMessage);
		}

		return message;
	}



	/** Wyświetla błąd operacji, na podstawie wiadomości błedu.
	 * @param message uściślenie błędu
	 */
	private static void showErrorMessage(String message) {
		// Requires initialize to have run, because the stored notifier is called directly. The
		// title is always ErrorTitle.
		ErrorNotifier.showErrorNotification(ErrorTitle, message);
	}



	/**
	 * Only logs with the supplied text. Unlike handleException, it shows nothing to the user.
	 */
	public static void handleExceptionCustomMessage(Throwable ex, String message) {
		logException(ex, message);
	}

	/** Loguje błąd wraz z uściśleniem.
	 * @param ex wyjątek
	 * @param message uściślenie błędu
	 */
	public static void logException(Throwable ex, String message) {
		// The caller's text becomes the log message and the exception's message the extra detail.
		// The throwable itself goes to ACRA as a report.
		Logger.logMessage(Logger.LogType.Error, message, ex.getMessage());
		ACRA.getErrorReporter().handleException(ex);
	}

	/** Loguje błąd.
	 * @param ex wyjątek
	 */
	public static void logException(Throwable ex) {
		// Falls back to the class name when there is no message, e.g.
		// java.lang.NullPointerException.
		String message = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
		Logger.logMessage(Logger.LogType.Error, message);
		ACRA.getErrorReporter().handleException(ex);
	}

	public static void initGlobalHandler(Context context) {
		// Replaces the default handler for every thread in the process. The given context is kept
		// and used when a crash occurs.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				handleGlobalCrash(context, throwable);
			}
		});
	}

	private static void handleGlobalCrash(Context context, Throwable throwable) {
		String stackTrace = Log.getStackTraceString(throwable);
		// The crash screen always receives this fixed text. The real detail reaches it only
		// through the stack trace extra.
		String shortMessage = "Nieznany błąd";

		// obsługa wyjątku (log i powiadomienie)
		ExceptionHandler.handleException(throwable);

		// przejście do ekranu zamykającego
		Intent intent = new Intent(context, ActivityCrashScreen.class);
		intent.putExtra("error_message", shortMessage);
		intent.putExtra("stack_trace", stackTrace);
		// NEW_TASK is needed to start an activity from a context that may not be an activity, and
		// CLEAR_TASK removes the activities already in that task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);

		// opóźnienie + zamknięcie procesu
		new Thread(() -> {
			try {
				// The kill waits 2000 ms on a separate thread. An interruption only prints its
				// trace, and the kill still follows.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}).start();
	}
}
