/*
 * Immutable wrapper of one permission ID, set only in the constructor and read through its getter.
 */
package ZallaTia.Common.Component.Permission;

/**
 * Uprawnienie wymagane do użycia komponentu.
 */
public class ComponentPermission {

    private final int _permissionId;

    public ComponentPermission(int permissionId) {
        _permissionId = permissionId;
    }

    public int getPermissionId() {
        return _permissionId;
    }
}
