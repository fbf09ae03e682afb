/*
 * Two options that tell CheckAccessDefinition whether to append its denial message, each with a
 * number that getType maps back to an option.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

public enum AccessMsg
{
    KAccessMsgShow(0),
    KAccessMsgDontShow(1);

    private int _value;

    AccessMsg(int value)
    {
        this._value = value;
    }

    public int getValue()
    {
        return this._value;
    }

    /**
     * Unknown numbers give KAccessMsgDontShow; for example, getType(0) is KAccessMsgShow and
     * getType(5) is KAccessMsgDontShow.
     */
    public static AccessMsg getType(int value)
    {
        AccessMsg typeMessage = AccessMsg.KAccessMsgDontShow;
        int count = AccessMsg.values().length;

        for (int i = 0; i < count && typeMessage == AccessMsg.KAccessMsgDontShow; i++)
            if (AccessMsg.values()[i].getValue() == value)
                typeMessage = AccessMsg.values()[i];

        return typeMessage;
    }

}
