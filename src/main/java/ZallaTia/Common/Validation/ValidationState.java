package ZallaTia.Common.Validation;

/**
 * Stan walidacji kontrolki.
 */
public enum ValidationState {
    NotValidated,
    Valid,
    Invalid
}
