/*
 * Presentation mode of the list; RowItemsFactory treats Row as a flag passed to every creator it
 * builds.
 */
package ZallaTia.Controls.MultiRowList;

public enum PresentationType {
			
	Row(0, "Row"),
	Column(1, "Column");
	
	/**
	 * Linear scan over values(); returns null when no constant carries the given number, e.g. 2.
	 */
	public static PresentationType getType(int value) {
		PresentationType finalType = null;
		final int listMaxIndex = PresentationType.values().length;
		for (int i = 0; i < listMaxIndex && finalType == null; i++) {
			PresentationType currentType = PresentationType.values()[i];
			if(currentType.getValue() == value) {
				finalType = currentType;
			}
		}
		return finalType;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "row" or a null name gives null.
	 */
	public static PresentationType getType(String name) {
		PresentationType finalType = null;
		final int listMaxIndex = PresentationType.values().length;
		for (int i = 0; i < listMaxIndex && finalType == null; i++) {
			PresentationType currentType = PresentationType.values()[i];
			if(currentType.getName().equals(name)) {
				finalType = currentType;
			}
		}
		return finalType;
	}
	
	private int _value;
	private String _name;
	
	private PresentationType(final int value, final String name) {
		_value = value;
		_name = name;
	}

	public String getName() {
		return _name;
	}
	
	public int getValue() {
		return _value;
	}
}
