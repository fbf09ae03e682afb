/*
 * Drives a BottomButtons pair of action and cancel buttons for a wizard step, choosing which
 * buttons show, their colour style and their labels or icons. Callers pick a ButtonsMode through
 * setupButtons(ButtonsMode). Each mode writes visibility and style straight to the buttons and
 * stores the label texts in fields, then calls the private setupButtons() to push those texts or
 * icons according to the BottomButtonStyle fixed at construction. The save label and the
 * cancel-disable flag are plain state that the Save modes read later, so they must be set before
 * such a mode is selected.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.ImageBottomButtons;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.R;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

/**
 * Przyciski nawigacyjne.
 */

public class WizardButtons {
    
    private BottomButtons _bottomButtons;
    
    /** Atrybuty przycisku czyli tekst i ikona.
     */
    private String _actionButtonText;
    private String _cancelButtonText;
    /**
     * Default save label; setSaveButtonText replaces it, and the BackSave and SaveCancel modes
     * copy it into the action label.
     */
    private String _saveButtonText = "Zapisz";
    /**
     * Read only by the SaveCancel mode, where true hides the cancel button and clears its text.
     */
    private boolean _disableCancel = false;
    /**
     * Icons stay null until the Image style loads them; once set they are kept, so later setups
     * reuse the same drawables.
     */
    private Drawable _actionButtonIcon = null;
    private Drawable _cancelButtontIcon = null;
    
    /**
     * Fixed for the object's life; it decides which concrete BottomButtons type the private setup
     * casts to.
     */
    private BottomButtonStyle _style;
    
    /**
     * Last mode applied; it is null at start, so the first non-null mode is always applied.
     */
    private ButtonsMode _currentMode = null;
    
    private Resources res;
    
    public enum ButtonsMode {BackOnly, BackNext, BackSave, SaveCancel, EndOnly, CancelNext }
    /**
     * Konstruktor klasy.
     * @param buttons Przyciski nawigacji
     * @param style Styl przycisków nawigacji
     */
    public WizardButtons(BottomButtons buttons, BottomButtonStyle style) {
        _bottomButtons = buttons;
        _style = style;
        
        // Resources come from the buttons' context and serve every string lookup in the mode
        // methods.
        res = _bottomButtons.getContext().getResources();
        
        // Both label texts are still null here; they get values only when a mode is chosen.
        setupButtons();
    }
    
    private void setupButtons() {
        
        // Normal pushes texts, Image pushes icons, and any other style leaves the buttons
        // untouched. The cast in each branch needs the buttons object to match the style, as when
        // both are built from the same style value.
        switch (_style) {
            case Normal:
                setStyleNormal();
                break;
            case Image:
                setStyleImage();
                break;
            default:
                break;
        }
    }
    
    private void setStyleNormal() {
        
        TextBottomButtons textBottomButtons = (TextBottomButtons) _bottomButtons;
        textBottomButtons.setActionButtonText(_actionButtonText);
        textBottomButtons.setCancelButtonText(_cancelButtonText);
    }
    
    private void setStyleImage() {
      
        ImageBottomButtons imageBottomButtons = (ImageBottomButtons) _bottomButtons;
    
        // Loads the right and left arrow drawables on the first Image setup only.
        initializeIcons();

        imageBottomButtons.setActionButtonDrawable(_actionButtonIcon);
        imageBottomButtons.setCancelButtonDrawable(_cancelButtontIcon);
    }


    private void initializeIcons(){
        Resources resources = _bottomButtons.getContext().getResources();
       if(_actionButtonIcon == null) {
           _actionButtonIcon = ResourcesCompat.getDrawable(resources, R.drawable.arrow_r, null);
       }
        
        if(_cancelButtontIcon == null){
            _cancelButtontIcon = ResourcesCompat.getDrawable(resources, R.drawable.arrow_l, null);
        }
    }

    /**
     * Ustawia zdarzenie dla przycisku Dalej
     * @param listener
     */
    public void setOnActionButtonClicked(View.OnClickListener listener){
        _bottomButtons.setOnActionButtonClickListener(listener);
    }

    /**
     * Ustawia zdarzenie dla przysisku Wstecz
     * @param listener
     */
    public void setOnCancelButtonClicked(View.OnClickListener listener){
        
        _bottomButtons.setOnCancelButtonClickListener(listener);
    }
    
    /**
     * Ustawia widoczność elementów i teksty na przyciskach wg konfiguracji.
     */
    public void setupButtons(ButtonsMode mode) {
        
        /** Nie ustawiamy powtórnie tego samego */
        if(mode == null || mode.equals(_currentMode)) return;
        
        // Because a repeated mode returns early, a new save text or cancel flag takes effect only
        // after a different mode is chosen.
        _currentMode = mode;
        
        switch (mode) {
            case BackOnly:
                setupButtonsBackOnly();
                break;
            case BackNext:
                setupButtonsBackNext();
                break;
            case BackSave:
                setupButtonsBackSave();
                break;
            case CancelNext:
                setupButtonsCancelNext();
                break;
            case EndOnly:
                // Przycisk Dalej ma być niewidoczny, ma być widoczny tylko Zakończ
                setupButtonsEndOnly();
                break;
            case SaveCancel:
                setupButtonsSaveCancel();
                break;
        }
    }
    

    /**
     * Back and Next: Next is blue and Back is grey, and the final setupButtons() call applies the
     * new texts.
     */
    private void setupButtonsBackNext() {
        
        _bottomButtons.setActionButtonVisibility(View.VISIBLE);
        _actionButtonText = res.getString(R.string.dalej);
        _bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
        
        _bottomButtons.setCancelButtonVisibility(View.VISIBLE);
        _cancelButtonText = res.getString(R.string.wstecz);
       
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
    
        setupButtons();
    }
    
    /**
     ** Widoczność:
     ** - Przyciski Dalej i Anuluj - widoczne
     **/
    private void setupButtonsCancelNext() {
        _bottomButtons.setActionButtonVisibility(View.VISIBLE);
        _actionButtonText = res.getString(R.string.dalej);
        _bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
    
        _bottomButtons.setCancelButtonVisibility(View.VISIBLE);
        _cancelButtonText = res.getString(R.string.anuluj);
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
        
        setupButtons();
    }
    
    /**
     ** Widoczność:
     ** - Tylko przycisk Wstecz
     **/
    private void setupButtonsBackOnly() {
      
        // Hiding the action button leaves its stored text as it was; only the Back label is
        // refreshed.
        _bottomButtons.setActionButtonVisibility(View.GONE);
        _bottomButtons.setActionButtonStyle(ButtonStyle.Grey);
      
        _bottomButtons.setCancelButtonVisibility(View.VISIBLE);
        _cancelButtonText = res.getString(R.string.wstecz);;
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
       
        setupButtons();
    }
    
    private void setupButtonsBackSave() {
        _bottomButtons.setActionButtonVisibility(View.VISIBLE);
        // Uses the save label stored at this moment, so setSaveButtonText must run earlier for a
        // custom label.
        _actionButtonText = _saveButtonText;
        _bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
        
        _bottomButtons.setCancelButtonVisibility(View.VISIBLE);
        _cancelButtonText =res.getString(R.string.wstecz);
        
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
        
        setupButtons();
    }
    
    /**
     ** Widoczność:
     ** - Tylko przycisk Zakończ - aktywne
     **/
    private void setupButtonsEndOnly() {
        _bottomButtons.setActionButtonVisibility(View.VISIBLE);
        _actionButtonText = res.getString(R.string.zakoncz);
        // The cancel text is not touched here, so the field keeps whatever an earlier mode stored,
        // though the button is hidden.
        _bottomButtons.setActionButtonStyle(ButtonStyle.Grey);
        
        _bottomButtons.setCancelButtonVisibility(View.GONE);
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
        
        setupButtons();
    }
    
    /**
     ** Widoczność:
     ** - Przycisk Zapisz, Anuluj ukryty przy wyłączonym anulowaniu
     */
    private void setupButtonsSaveCancel() {
        _bottomButtons.setActionButtonVisibility(View.VISIBLE);
        _actionButtonText = _saveButtonText;
        _bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
        
        // With _disableCancel true the cancel button is hidden and its text set to null; otherwise
        // it is shown with the cancel string.
        _bottomButtons.setCancelButtonVisibility(_disableCancel ? View.GONE : View.VISIBLE);
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
        
        if(_disableCancel){
            _cancelButtonText = null;
        }else{
            _cancelButtonText = res.getString(R.string.anuluj);
        }
        
        setupButtons();
    }
    
    /**
     * Ustawia tekst przycisku Zapisz
     * @param text
     */
    public void setSaveButtonText(String text) {
        // A null argument falls back to the save string resource instead of keeping the built-in
        // default.
        _saveButtonText = text == null ? res.getString(R.string.zapisz) : text;
    }
    
    /**
     * Wyłącza przycisk Anuluj
     * @param disableCancel
     */
    public void setDisableCancel(boolean disableCancel){
        _disableCancel = disableCancel;
    }
    
    /**
     * Ustawia widoczność elemntu
     * @param visibility
     */
    public void setVisibility(int visibility){
        // Changes the whole button bar's visibility, separate from the per-button visibility the
        // modes set.
        _bottomButtons.setVisibility(visibility);
    }
}
