package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * Numer dokumentu: tekst według wzorca numeracji i wartość licznika, z której powstał.
 */
public class DocumentNumber {
	private final String _number;
	private final int _nextNumber;

	public DocumentNumber(String number, int nextNumber) {
		_number = number;
		_nextNumber = nextNumber;
	}

	public String getNumber() {
		return _number;
	}

	public int getNextNumber() {
		return _nextNumber;
	}
}
