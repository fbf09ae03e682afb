package ZallaTia.Controls.TextBox;

/**
 * Zdarzenie zmiany tekstu pola; parametrem jest nowy tekst.
 */
public interface OnTextChanged
{
    void changed(String newText) throws Exception;
}
