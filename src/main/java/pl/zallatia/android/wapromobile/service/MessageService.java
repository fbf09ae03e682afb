/*
 * Warns the user with a long toast when an entered date differs from a reference date, ignoring
 * seconds. The reference is the currently opened day's date when isOpenedDay is true, otherwise
 * the device clock. A null date or a matching date shows nothing.
 */
package pl.zallatia.android.wapromobile.service;

import ZallaTia.Common.DateCalculator;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;

public class MessageService {

    public static void showWarningDateToast(Date pDate, Context context, boolean isOpenedDay) {
        if (pDate == null)
            return;
        Date currentDate;
        StringBuilder stringBuilder = new StringBuilder();
        if (isOpenedDay)
            currentDate = Application.getInstance().getApplication().getCurrentDate();
        else
            currentDate = new Date(System.currentTimeMillis());

        // Equal dates return here, so the toast below appears only for a mismatch.
        if (DateCalculator.compareDateWithoutSeconds(currentDate, pDate) == 0)
            return;

        if (DateCalculator.compareDateWithoutSeconds(currentDate, pDate) != 0) {
            stringBuilder.append("Wprowadzono datę inną niż ");
            if (isOpenedDay)
                stringBuilder.append("data aktualnie otwartego dnia");
            else
                stringBuilder.append("data systemowa");
            // The message shows the reference date, not the entered one, formatted as dd-MM-yyyy
            // in the device locale.
            stringBuilder.append(" (").append(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(currentDate));
            stringBuilder.append(")");
        }

        Toast.makeText(context, stringBuilder.toString(), Toast.LENGTH_LONG).show();
    }
}
