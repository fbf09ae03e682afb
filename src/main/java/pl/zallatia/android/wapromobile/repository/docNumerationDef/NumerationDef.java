package pl.zallatia.android.wapromobile.repository.docNumerationDef;

import pl.zallatia.android.wapromobile.repository.docNumeration.NumPeriod;
import pl.zallatia.android.wapromobile.repository.docNumeration.ResourceDependency;

/**
 * Definicja numeracji: okres, wzorzec numeru i zależność od zasobu (magazynu, kasy).
 */
public class NumerationDef {
    public NumPeriod period;
    public String templateMask;
    public ResourceDependency dependency;
}
