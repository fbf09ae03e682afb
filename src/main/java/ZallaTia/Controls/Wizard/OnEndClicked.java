package ZallaTia.Controls.Wizard;

/**
 * Zakończenie kreatora; parametr mówi, czy operacja się udała (false: anulowanie).
 */
public interface OnEndClicked
{
    void endClicked(boolean operationSucceeded) throws Exception;
}
