/*
 * Lists the modes for deleting server documents, each with a fixed int. getType maps an int back
 * to its mode and returns None for unknown values.
 */
package pl.zallatia.android.wapromobile.activity.document;

public enum SrvDocDelMode {
    DeleteAll(0),
    DeleteMc1(1),
    DeleteMc2(2),
    DeleteMc3(3),
    None(4);


    public static SrvDocDelMode getType(int value){
        SrvDocDelMode type = None;
        for(int i =0; i < values().length; i++){
            // The loop stops at the first match, and a value with no match leaves the default
            // None.
            if(type != None)
                break;
            if(values()[i].getValue() == value)
                type = values()[i];
        }
        return type;
    }
    private int _value;

    SrvDocDelMode(final int value) {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
