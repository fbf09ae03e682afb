/*
 * Drawer color style with numeric codes 0 to 2.
 */
package ZallaTia.Controls.MultiRowList;

public enum SlidingDrawerStyle {

	Blue(0),
	
	Yellow(1),
	
	Red(2);
	
	/**
	 * Returns the first constant whose code equals value, or null for any other number, such as 3
	 * or -1.
	 */
	public static SlidingDrawerStyle getType(int value) {
		SlidingDrawerStyle finalType = null;
		final int maxIndex = SlidingDrawerStyle.values().length;
		for (int i = 0; i < maxIndex && finalType == null; i++) {
			SlidingDrawerStyle currentType = SlidingDrawerStyle.values()[i];
			if(currentType.getValue() == value) {
				finalType = currentType;
			}
		}
		return finalType;
	}
	
	private int _value;
	
	private SlidingDrawerStyle(final int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
