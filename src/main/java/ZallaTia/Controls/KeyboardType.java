/*
 * Names the keyboard kinds a text field can request, each holding an Android InputType flag
 * combination, and maps a raw int back to its kind.
 */
package ZallaTia.Controls;

import android.text.InputType;

public enum KeyboardType
{
    Standard(1),
    Email(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
    Url(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),
    Phone(InputType.TYPE_CLASS_PHONE),
    Password(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
    Numeric(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

    private int _value;

    /**
     * Returns the first constant whose whole value equals the argument, so a combination with any
     * extra flag, or a value such as -1, falls back to Standard.
     */
    public static KeyboardType getType(int value){
        KeyboardType retVal = null;
        int enumValLength = KeyboardType.values().length;
        for(int i=0; i<enumValLength && retVal==null; i++){
           if(KeyboardType.values()[i].getValue()==value){
               retVal = KeyboardType.values()[i];
           }
        }

        return retVal==null?Standard:retVal;
    }

    KeyboardType(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
