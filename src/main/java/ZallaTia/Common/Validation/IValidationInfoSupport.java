package ZallaTia.Common.Validation;

import java.util.List;

/**
 * Kontrolka, która zwraca wyniki swojej walidacji i pokazuje błąd, gdy użytkownik go wybierze;
 * wyłączonej kontrolki się nie waliduje.
 */
public interface IValidationInfoSupport {
    List<PropertyValidation> getValidationInfo() throws Exception;
    void onError();
    boolean isEnabled();
}
