package ZallaTia.Controls.Wizard;

/**
 * Przed przejściem do innego kroku; false zatrzymuje kreator na bieżącym kroku.
 */
public interface OnSwitchClicked
{
    boolean clicked() throws Exception;
}
