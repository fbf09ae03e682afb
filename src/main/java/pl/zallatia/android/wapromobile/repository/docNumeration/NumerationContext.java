package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * Stan numeracji dla kategorii i typu dokumentu: zasób, okres, następny numer i wzorzec.
 */
class NumerationContext {
	Integer resourceId;
	String period;
	int nextNumer;
	String templateMask;
}
