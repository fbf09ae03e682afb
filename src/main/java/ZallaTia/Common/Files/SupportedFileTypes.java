package ZallaTia.Common.Files;

/**
 * Rodzaje danych binarnych przechowywanych w plikach, według ID typu (wartość EntityType), z
 * katalogiem plików (nazwą tabeli, z której pochodzą).
 */
public enum SupportedFileTypes {
    AttributeValueBinary(64, "dbo_AttributeValueBinary"),
    AttributeValueBinarySignature(75, "dbo_AttributeValueBinarySignature");

    private final int _typeId;
    private final String _directoryName;

    SupportedFileTypes(int typeId, String directoryName) {
        _typeId = typeId;
        _directoryName = directoryName;
    }

    public String getDirectoryName() {
        return _directoryName;
    }

    /**
     * null dla nieobsługiwanego typu.
     */
    public static SupportedFileTypes getType(int typeId) {
        for (SupportedFileTypes type : values()) {
            if (type._typeId == typeId) {
                return type;
            }
        }
        return null;
    }
}
