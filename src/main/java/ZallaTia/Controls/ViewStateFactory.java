/*
 * Builds StateListDrawables for view backgrounds. StateListDrawable uses the first entry whose
 * state set matches the view's current states. Each method therefore adds the most specific sets
 * first and the empty set last as the fallback, since the empty set matches anything. A null
 * drawable adds no entry.
 */
package ZallaTia.Controls;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Tła zależne od stanu widoku (zwykły, wciśnięty, zaznaczony, nieaktywny).
 */
public class ViewStateFactory
{
    public static StateListDrawable createStates(Drawable normal, Drawable pressed)
    {
        StateListDrawable states = new StateListDrawable();
        // Pressed must come before normal, otherwise normal's empty set would match first and
        // pressed would never show.
        add(states, pressed, android.R.attr.state_pressed);
        add(states, normal);
        return states;
    }

    public static StateListDrawable createStates(Drawable normal, Drawable pressed, Drawable selected, Drawable disabled, Drawable disabledSelected)
    {
        StateListDrawable states = new StateListDrawable();
        // A minus sign means the state must be absent. The disabled entries come before pressed
        // and selected, so a disabled view never shows those; disabled-and-selected comes before
        // plain disabled because it is more specific.
        add(states, disabledSelected, -android.R.attr.state_enabled, android.R.attr.state_selected);
        add(states, disabled, -android.R.attr.state_enabled);
        add(states, pressed, android.R.attr.state_pressed);
        add(states, selected, android.R.attr.state_selected);
        add(states, normal);
        return states;
    }

    /**
     * Przycisk pola wyboru: osobne rysunki zaznaczonego (on) i niezaznaczonego (off) dla stanów
     * zwykły, z fokusem, wciśnięty, nieaktywny i nieaktywny z fokusem (null = brak osobnego).
     */
    public static StateListDrawable createCheckBoxStates(Drawable onNormal, Drawable onNormalFocus, Drawable onPressed, Drawable onDisable, Drawable onDisableFocus,
                                                         Drawable offNormal, Drawable offNormalFocus, Drawable offPressed, Drawable offDisable, Drawable offDisableFocus)
    {
        final int checked = android.R.attr.state_checked;
        final int enabled = android.R.attr.state_enabled;
        final int focused = android.R.attr.state_focused;
        final int pressed = android.R.attr.state_pressed;
        StateListDrawable states = new StateListDrawable();
        // Example: a checked, disabled, focused box shows onDisableFocus, and if that is null,
        // onDisable matches next. The unchecked group repeats the same order with -checked.
        add(states, onDisableFocus, checked, -enabled, focused);
        add(states, onDisable, checked, -enabled);
        add(states, onPressed, checked, pressed);
        add(states, onNormalFocus, checked, focused);
        add(states, onNormal, checked);
        add(states, offDisableFocus, -checked, -enabled, focused);
        add(states, offDisable, -checked, -enabled);
        add(states, offPressed, -checked, pressed);
        add(states, offNormalFocus, -checked, focused);
        add(states, offNormal, -checked);
        return states;
    }

    private static void add(StateListDrawable states, Drawable drawable, int... stateSet)
    {
        if (drawable != null)
            states.addState(stateSet, drawable);
    }
}
