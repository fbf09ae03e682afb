/*
 * Builds the state-dependent background for a combo control: createComboStyle asks
 * BackgroundFactory for one drawable per control state, stores them in an array indexed by the
 * five state constants, and createBackgroundDrawable maps combinations of Android view states and
 * the library's valid and invalid attributes onto those drawables. The result is a single
 * StateListDrawable that switches image as the view's state changes.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Theme.Enums.ControlState;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Fabryka tła komponentów listy
 */
public class ComboStyleFactory
{
    /**
     * Liczba stanów combo
     */
    private static final int COMBO_STATE_COUNT = 14;

    /**
     * Liczba stanów
     */
    private static final int STATE_COUNT = 5;

    /**
     * Normal
     */
    private static final int NORMAL = 0;

    /**
     * Zaznaczony
     */
    private static final int SELECTED = 1;

    /**
     * Nieaktywny
     */
    private static final int DISABLED = 2;

    /**
     * Niepoprawny
     */
    private static final int INVALID = 3;

    /**
     * Poprawny
     */
    private static final int VALID = 4;

    /**
     * Tworzy styl combo.
     *
     * @param context
     *     Kontekst
     *
     * @return Tło kontrolki
     */
    public static Drawable createComboStyle(Context context)
    {
        // The array is sized by STATE_COUNT and filled through the NORMAL to VALID constants, so
        // each index holds the drawable for the matching ControlState; a new state needs a new
        // constant, a larger count and a new slot here.
        Drawable[] stateList = new Drawable[STATE_COUNT];
        stateList[NORMAL] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Normal, null, null);
        stateList[SELECTED] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Selected, null, null);
        stateList[DISABLED] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Disabled, null, null);
        stateList[INVALID] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Invalid, null, null);
        stateList[VALID] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Valid, null, null);

        // The same drawable object can appear under several state sets below, for example SELECTED
        // for every pressed combination.
        return createBackgroundDrawable(stateList);
    }

    /**
     * Tworzy drawable.
     *
     * @param stateList
     *     Lista stanów
     *
     * @return Stan tła
     */
    private static Drawable createBackgroundDrawable(Drawable[] stateList)
    {
        // StateListDrawable uses the first added entry whose listed states all hold, and a
        // negative id requires that state to be absent, so the order of addState calls decides the
        // result. For example, an enabled, pressed view carrying state_valid matches the first
        // entry and gets SELECTED, while the same view not pressed skips both pressed entries and
        // gets VALID from the third.
        StateListDrawable list = new StateListDrawable();

        // add item in priority order

        // valid and pressed background
        list.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed, R.attr.state_valid },
                        stateList[SELECTED]
        );

        // invalid and pressed background
        list.addState(
                        new int[]
                        {
                                        android.R.attr.state_enabled,
                                        android.R.attr.state_pressed,
                                        R.attr.state_invalid
                        }, stateList[SELECTED]
        );

        // valid background
        list.addState(new int[] { android.R.attr.state_enabled, R.attr.state_valid }, stateList[VALID]);

        // invalid background
        list.addState(new int[] { android.R.attr.state_enabled, R.attr.state_invalid }, stateList[INVALID]);

        // An enabled, focused view that is neither valid nor invalid and not pressed lands here
        // and is drawn as SELECTED, so focus looks the same as a press.
        list.addState(
                        new int[]
                        {
                                        android.R.attr.state_enabled,
                                        android.R.attr.state_focused,
                                        -android.R.attr.state_pressed
                        }, stateList[SELECTED]
        );

        list.addState(
                        new int[]
                        {
                                        android.R.attr.state_enabled,
                                        android.R.attr.state_focused,
                                        android.R.attr.state_pressed
                        }, stateList[SELECTED]
        );

        list.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, stateList[SELECTED]);

        // An enabled view without focus, press or a validity state falls through to this entry and
        // gets the NORMAL background.
        list.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_focused }, stateList[NORMAL]);

        // Together with the next entry this covers a disabled view both with and without focus, so
        // any disabled view shows DISABLED regardless of focus.
        list.addState(
                        new int[] { -android.R.attr.state_enabled, -android.R.attr.state_focused }, stateList[DISABLED]
        );

        list.addState(
                        new int[] { -android.R.attr.state_enabled, android.R.attr.state_focused }, stateList[DISABLED]
        );

        list.addState(new int[] { android.R.attr.state_pressed }, stateList[SELECTED]);

        list.addState(new int[] { android.R.attr.state_enabled }, stateList[NORMAL]);

        list.addState(new int[] { android.R.attr.state_focused }, stateList[DISABLED]);

        // Base thing, after/over everything else
        list.addState(new int[] {}, stateList[DISABLED]);

        return list;
    }

}
