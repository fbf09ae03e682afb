/*
 * Shows the fatal-error screen. Its content is set to the view from createErrorView, which has a
 * fixed title and a message saying the app will close and an error report will be saved.
 */
package pl.zallatia.android.wapromobile.activity.error;

import android.os.Bundle;

import pl.zallatia.android.wapromobile.activity.BaseErrorActivity;

/**
 * Okno błędu krytycznego, otwierane przez WaproUncaughtExceptionHandler tuż przed zamknięciem
 * procesu aplikacji.
 */
public class FatalErrorActivity extends BaseErrorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createErrorView());
    }

    @Override
    protected ErrorView createErrorView() {
        return new ErrorView(this, "Błąd krytyczny",
                "Wystąpił nieoczekiwany błąd aplikacji. Aplikacja zostanie zamknięta, a raport o błędzie zapisany.");
    }
}
