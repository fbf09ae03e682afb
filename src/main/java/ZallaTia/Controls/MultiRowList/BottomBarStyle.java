/*
 * Chooses the background color BottomBar applies; BottomBar does not read the int value.
 */
package ZallaTia.Controls.MultiRowList;

public enum BottomBarStyle {
	ImageReview(0),
	FreePaint(1);
	
	private final int _value;
	
	private BottomBarStyle(final int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
}
