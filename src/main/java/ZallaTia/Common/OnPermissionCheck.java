package ZallaTia.Common;

import ZallaTia.Common.Component.Permission.ComponentPermission;

import java.util.List;

/**
 * Sprawdza, czy użytkownik ma uprawnienia wymagane przez komponent.
 */
public interface OnPermissionCheck {
    boolean hasPermission(List<ComponentPermission> permissions);
}
