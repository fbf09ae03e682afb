/*
 * Builds a new separator view object for the given Android context from a SeparatorType: Dot
 * yields a DotSeparator and Text a TextSeparator that carries the supplied text, which the Dot
 * case ignores.
 */
package ZallaTia.Controls.MultiRowList.Separator;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import android.content.Context;

public class SeparatorFactory {

    public enum SeparatorType {
        Dot,

        Text
    }

    //region Konstruktory

    public SeparatorFactory()
    {
    }

    //endregion Konstruktory

    //region Gettery i Settery

    public final ISeparator getSeparator(Context context, SeparatorType separatorType, String text) throws LibraryException {
        ISeparator separator;

        // A null separatorType makes the switch throw NullPointerException before any case runs.
        switch (separatorType)
        {
            case Dot:
                separator = new DotSeparator(context);
                break;

            case Text:
                separator = new TextSeparator(context, text);
                break;

            // Reached only by a constant without its own case here; the message is looked up
            // through the Dictionary singleton, with the given default text, and thrown as
            // LibraryException.
            default:
                String message = Dictionary.getInstance().translate("cc939641-7081-4bea-8c9c-53fe46a9dd5b", "Nieznany typ separatora kolumn.", ContextType.Error);
                throw new LibraryException(message);
        }

        return separator;
    }

    //endregion Gettery i Settery
}
