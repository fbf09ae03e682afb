package ZallaTia.Controls.TextBox;

import ZallaTia.Controls.Keyboard.Keyboard;

/**
 * Pole, które może pisać z klawiatury ekranowej zamiast systemowej.
 */
public interface ICustomKeyboardSupport
{
    void setKeyboard(Keyboard keyboard);
}
