package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Validation.PropertyValidation;

import android.content.Context;

/**
 * Kontrolka wyboru z listy, którą prowadzi ComboBoxManager: pokazuje wybrany tekst i zgłasza
 * wczytanie danych, zmianę wyboru i własną walidację wartości.
 */
public interface IComboBox
{
    Context getContext();
    String getLabelText();
    boolean isEnabled();
    void setText(CharSequence text);
    void onPropertyChange(String propertyName, Object value) throws Exception;
    void invokeAfterDataSourceLoaded() throws Exception;
    void invokeSelectedChangedCollection() throws Exception;
    PropertyValidation invokeControlValidation(String propertyName, Object value) throws Exception;
}
