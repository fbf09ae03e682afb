package ZallaTia.Controls.Notification;

import android.content.Context;

/**
 * Krótkie komunikaty (toast) aplikacji; kontekst aplikacji ustawia Initializer przy starcie.
 */
public class ToastMessage
{
    private static Context _context;

    public static void initialize(Context context)
    {
        _context = context;
    }
}
