package ZallaTia.Controls.Wizard;

/**
 * Po przejściu kreatora do poprzedniego albo następnego kroku.
 */
public interface OnSwitchStep
{
    void previousStep();

    void nextStep();
}
