package ZallaTia.Common.Exception;

import ZallaTia.Common.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the crash details passed as extras and offers only one action, which ends the app.
 */
public class ActivityCrashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_screen);

        TextView textTitle = findViewById(R.id.textTitle);
        TextView textMessage = findViewById(R.id.textMessage);
        Button btnSendEmail = findViewById(R.id.btnSendEmail);

        // Pobranie przekazanych danych
        Intent intent = getIntent();
        // Either extra may be absent; each one is replaced with a fixed text, so the substring
        // below never sees null.
        String errorMessage = intent.getStringExtra("error_message");
        String stackTrace = intent.getStringExtra("stack_trace");

        // Fallback, jeśli dane są puste
        if (errorMessage == null) errorMessage = "Nieznany błąd";
        if (stackTrace == null) stackTrace = "Brak treści";

        // Formatowanie komunikatu
        String fullMessage = errorMessage + "\n\n" + stackTrace.substring(0, Math.min(2000, stackTrace.length()));

        textTitle.setText("Wystąpił błąd w aplikacji");
        // The stack trace is cut to its first 2000 characters; a 5000-character trace shows only
        // the start. The message itself is never cut.
        textMessage.setText(fullMessage);

        // Obsługa kliknięcia przycisku
        btnSendEmail.setOnClickListener(view -> {
            // Zamknięcie aplikacji
            finishAffinity();  // Zamyka wszystkie aktywności powiązane z aplikacją
            // Activities are finished first, then the process is killed; System.exit is a second
            // way out if the process is still running.
            android.os.Process.killProcess(android.os.Process.myPid());  // Zabijanie procesu aplikacji
            System.exit(1);  // Zakończenie procesu z kodem wyjścia (1 to kod sygnalizujący błąd)
        });
    }
}
