package ZallaTia.Controls.Events;

import ZallaTia.Controls.RadioButtons.RadioButton;

/**
 * Interfejs dla zdarzenia kliknięcia RadioButton'a
 *
 */
public interface OnRadioButtonClicked {

    /**
     * Metoda jest wywoływana po kliknięciu na element. Jako parametr przyjmuje kliknięty RadioButton.
     * @param clickedId kliknięty RadioButton
     */
    void clicked(RadioButton clickedId);
}
