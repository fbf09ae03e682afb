package ZallaTia.Common;

/**
 * Flaga trybu debugowania aplikacji, ustawiana przy starcie z flagi FLAG_DEBUGGABLE.
 */
public class Debug {

    private static volatile boolean _isDebug = false;

    public static void initialize(boolean isDebug) {
        _isDebug = isDebug;
    }

    public static boolean isDebug() {
        return _isDebug;
    }
}
