package ZallaTia.Controls.Keyboard;

/**
 * Kliknięcie klawisza klawiatury ekranowej; parametrem jest kod klawisza (KeyEvent).
 */
public interface OnKeyClickListener
{
    void keyClicked(int keyCode);
}
