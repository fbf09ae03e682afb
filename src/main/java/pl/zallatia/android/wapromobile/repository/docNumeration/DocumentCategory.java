/*
 * Numbering category of a document; getValue gives the integer written to the DocumentCategory
 * column.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * Kategoria dokumentu (dla potrzeb numeracji)
 */
public enum DocumentCategory
{
	TradeDocument(1), WarehouseDocument(2), FinancialDocument(3), Order(4);
	
	private int _value;
	
	private DocumentCategory(int Value)
	{
		this._value = Value;
	}
	
	public int getValue()
	{
		return _value;
	}
}
