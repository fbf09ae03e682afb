package ZallaTia.Common.Theme.Enums;

/**
 * Stan kontrolki, od którego zależy jej tło.
 */
public enum ControlState {
    Normal,
    Selected,
    Disabled,
    Invalid,
    Valid
}
