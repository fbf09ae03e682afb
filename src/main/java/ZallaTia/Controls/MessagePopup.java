package ZallaTia.Controls;

import android.widget.PopupWindow;

/**
 * Okienko z komunikatem pokazywane przy kontrolce; treścią jest etykieta z tekstem komunikatu.
 */
public class MessagePopup extends PopupWindow
{
    protected final Label _textView;

    public MessagePopup(Label textView)
    {
        super(textView);
        _textView = textView;
    }

    public MessagePopup(Label textView, int width, int height)
    {
        super(textView, width, height);
        _textView = textView;
    }

    public Label getTextView()
    {
        return _textView;
    }
}
