/*
 * Maps recognized speech text to numeric command codes or to digits 1–9 by testing whether the
 * text contains localized string resources. Each method fetches Resources from the application
 * singleton on every call and tests phrases in a fixed order, returning the first match, so that
 * order decides the result when several phrases occur. Unmatched input yields 0 from getCommand
 * and getNumber; isNumeric separately reports whether any digit word, including zero, is present.
 */
package pl.zallatia.android.wapromobile.voice;

import android.content.res.Resources;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;

/**
 * Code values do not follow the order of the tests in getCommand; callers compare results against
 * these fields.
 */
public class CommandChecker {
    /**
     * Komenda startu identyfikacji glosowej
     */
    public static int COMMAND_START = 1;
    /**
     * Komenda odebrane
     */
    public static int COMMAND_PICKED = 2;
    /**
     * Komenda kontynuuj
     */
    public static int COMMAND_CONTINUE = 3;
    /**
     * Komenda poprzedni
     */
    public static int COMMAND_PREVIOUS = 4;
    /**
     * Komenda powtorz
     */
    public static int COMMAND_REPEAT = 5;
    /**
     * Komenda powtorz szczegol
     */
    public static int COMMAND_REPEAT_DETAIL = 11;
    /**
     * Komenda zapisz
     */
    public static int COMMAND_SAVE = 6;
    /**
     * Komenda wyczysc
     */
    public static int COMMAND_CLEAR = 7;
    /**
     * Komenda wyczysc pojedynczy
     */
    public static int COMMAND_CLEAR_SINGLE = 12;
    /**
     * Komenda polecenie
     */
    public static int COMMAND_COMMAND = 13;
    /**
     * Komenda tak
     */
    public static int COMMAND_YES = 8;
    /**
     * Komenda nie
     */
    public static int COMMAND_NO = 9;
    /**
     * Komenda inwentaryzacja
     */
    public static int COMMAND_STOCKTAKING = 10;

    /**
     * Sprawdzanie i zwracanie odpowiednich kodw komend
     * @param command komenda
     * @return odpowiedni kod komendy
     */
    public static int getCommand(String command) {
        // Resources resolve strings for the current locale, so matching depends on the device
        // language.
        Resources res = Application.getInstance().getApplication().getResources();

        // Each test is a substring check, so extra words around a phrase still match; a null
        // command throws NullPointerException. REPEAT_DETAIL, CLEAR_SINGLE and COMMAND are tested
        // after all ten other phrases, so they are returned only when none of those is found.
        if (command.contains(res.getString(R.string.CommandStart)))
            return COMMAND_START;
        else if (command.contains(res.getString(R.string.CommandPicked)))
            return COMMAND_PICKED;
        else if (command.contains(res.getString(R.string.CommandContinue)))
            return COMMAND_CONTINUE;
        else if (command.contains(res.getString(R.string.CommandPrevious)))
            return COMMAND_PREVIOUS;
        else if (command.contains(res.getString(R.string.CommandRepeat)))
            return COMMAND_REPEAT;
        else if (command.contains(res.getString(R.string.CommandSave)))
            return COMMAND_SAVE;
        else if (command.contains(res.getString(R.string.CommandClear)))
            return COMMAND_CLEAR;
        else if (command.contains(res.getString(R.string.yes)))
            return COMMAND_YES;
        else if (command.contains(res.getString(R.string.no)))
            return COMMAND_NO;
        else if (command.contains(res.getString(R.string.Stocktaking)))
            return COMMAND_STOCKTAKING;
        else if(command.contains(res.getString(R.string.CommandRepeatDetail)))
            return COMMAND_REPEAT_DETAIL;
        else if(command.contains(res.getString(R.string.CommandClearSingle)))
            return COMMAND_CLEAR_SINGLE;
        else if(command.contains(res.getString(R.string.CommandCommand)))
            return COMMAND_COMMAND;
        // 0 is not one of the command codes, so it signals that nothing was recognized.
        return 0;
    }

    /**
     * Sprawdzanie i zwracanie odpowiednich kodw liczb
     * @param num liczba tekstowa
     * @return odpowiedni kod liczby
     */
    public static int getNumber(String num) {
        Resources res = Application.getInstance().getApplication().getResources();
         // Digits are tested from one upward, so text containing both the three and seven strings
         // returns 3.
         if (num.contains(res.getString(R.string.one)))
            return 1;
        else if (num.contains(res.getString(R.string.two)))
            return 2;
        else if (num.contains(res.getString(R.string.three)))
            return 3;
        else if (num.contains(res.getString(R.string.four)))
            return 4;
        else if (num.contains(res.getString(R.string.five)))
            return 5;
        else if (num.contains(res.getString(R.string.six)))
            return 6;
        else if (num.contains(res.getString(R.string.seven)))
            return 7;
        else if (num.contains(res.getString(R.string.eight)))
            return 8;
        else if (num.contains(res.getString(R.string.nine)))
            return 9;
        // The zero string is not tested here, so zero and no number both return 0; isNumeric tells
        // the two apart.
        return 0;
    }

    /**
     * Unlike getNumber, this also accepts the zero string; it is true when any digit word from
     * zero to nine occurs anywhere in the text.
     */
    public static boolean isNumeric(String num){
        Resources res = Application.getInstance().getApplication().getResources();
        return (num.contains(res.getString(R.string.one)) || num.contains(res.getString(R.string.two)) || num.contains(res.getString(R.string.three)) || num.contains(res.getString(R.string.four))
                || num.contains(res.getString(R.string.five)) || num.contains(res.getString(R.string.six)) || num.contains(res.getString(R.string.seven)) || num.contains(res.getString(R.string.eight))
                || num.contains(res.getString(R.string.nine)) || num.contains(res.getString(R.string.zero)));
    }
}
