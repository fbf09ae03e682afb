package ZallaTia.Common;

/**
 * Element do odświeżenia po zmianie encji wraz z rodzajem zmiany.
 */
public class RefreshElement {

    public enum ChangeType {
        Insert,
        Update,
        Delete
    }

    private ChangeType _changeType;

    public ChangeType getChangeType() {
        return _changeType;
    }

    public void setChangeType(ChangeType changeType) {
        _changeType = changeType;
    }
}
