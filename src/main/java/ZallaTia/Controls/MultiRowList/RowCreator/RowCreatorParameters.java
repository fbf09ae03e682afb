/*
 * Holds the settings a row creator needs to build list rows: context, background colour,
 * presentation, which row buttons appear and the listeners behind them. The two constructors serve
 * two callers. The first takes every visual setting explicitly and has no edit, long-press or
 * multi-choice support. The second derives everything from AdapterParameters plus three listeners
 * and fixes the visual defaults. All fields are final, so a set of parameters cannot change once
 * built.
 */
package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.PresentationType;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Ustawienia tworzenia wierszy: kontekst, kolor tła, prezentacja i obsługa przycisków wiersza
 * (usuń, edytuj, przytrzymanie).
 */
public class RowCreatorParameters
{
    /**
     * Package-private and final, so only code in this package reads these fields, and only after
     * construction.
     */
    final Context context;
    final boolean showDeleteButton;
    final int backgroundColor;
    final PresentationType presentation;
    final View.OnClickListener deleteClickListener;
    final View.OnClickListener editClickListener;
    final View.OnLongClickListener longClickListener;
    final boolean multiChoiceCheckBoxEnabled;
    final boolean showDivider;
    final boolean fillWidth;

    /**
     * @param showDeleteButton  czy wiersz ma przycisk usuwania (obsługa: deleteClickListener)
     * @param showDivider       czy wiersz ma linię podziału na dole
     * @param fillWidth         czy wiersz zajmuje całą szerokość listy
     */
    public RowCreatorParameters(Context context, boolean showDeleteButton, int backgroundColor, PresentationType presentation,
                                View.OnClickListener deleteClickListener, boolean showDivider, boolean fillWidth)
    {
        this.context = context;
        this.showDeleteButton = showDeleteButton;
        this.backgroundColor = backgroundColor;
        this.presentation = presentation;
        this.deleteClickListener = deleteClickListener;
        // This constructor leaves the edit and long-click listeners null and the multi-choice
        // check box off.
        this.editClickListener = null;
        this.longClickListener = null;
        this.multiChoiceCheckBoxEnabled = false;
        this.showDivider = showDivider;
        this.fillWidth = fillWidth;
    }

    public RowCreatorParameters(AdapterParameters parameters, View.OnClickListener deleteClickListener,
                                View.OnClickListener editClickListener, View.OnLongClickListener longClickListener)
    {
        this.context = parameters.context;
        // The delete button is shown exactly when a delete listener is given, so passing null for
        // it turns the button off.
        this.showDeleteButton = deleteClickListener != null;
        // Rows built from adapter parameters always get a transparent background, a divider and
        // the full list width, whatever the adapter settings say.
        this.backgroundColor = Color.TRANSPARENT;
        this.presentation = parameters.presentation;
        this.deleteClickListener = deleteClickListener;
        this.editClickListener = editClickListener;
        this.longClickListener = longClickListener;
        this.multiChoiceCheckBoxEnabled = parameters.multiChoiceCheckBoxEnabled;
        this.showDivider = true;
        this.fillWidth = true;
    }
}
