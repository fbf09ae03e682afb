package ZallaTia.Controls.Wizard;

/**
 * Zdarzenie "Zapisz" kreatora (po poprawnej walidacji kroku).
 */
public interface OnSaveClicked
{
    void saveClicked() throws Exception;
}
