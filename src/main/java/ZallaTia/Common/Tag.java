package ZallaTia.Common;

/**
 * Znacznik wpisów logu (nazwa pakietu aplikacji).
 */
public class Tag {

    private static volatile String _name = "ZallaTia";

    public static String getName() {
        return _name;
    }

    public static void setName(String name) {
        _name = name;
    }
}
