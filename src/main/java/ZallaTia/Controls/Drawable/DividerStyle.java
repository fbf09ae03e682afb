/*
 * Lists the divider styles with stable integer codes and maps a code back to its style. The static
 * block fills the lookup from every constant. getType returns Standard for any code not in the
 * map, so a stored code never yields null.
 */
package ZallaTia.Controls.Drawable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DividerStyle {
	Standard(0), TurquoiseBlue(1), ErrorBottomBar(2), WhiteWizardProgress(3),
			ActionBarBackground(4), ErrorList(5), WarningBottomBar(6), YellowWizardActiveStepIndicator(7),
			YellowWizardInactiveStepIndicator(8), DarkReplicationSeparatorLine(9),
			LightGreyAboutProgramSeparatorLine(10);

	private int _value;

	private static final Map<Integer, DividerStyle> _lookup = new HashMap<>();

	static {
		for (DividerStyle style : EnumSet.allOf(DividerStyle.class))
			_lookup.put(style.getValue(), style);
	}

	private DividerStyle(final int value) {
		_value = value;
	}

	public static DividerStyle getType(int value) {
		DividerStyle res = _lookup.get(value);
		if (res == null)
			res = Standard;
		return res;
	}

	public int getValue() {
		return _value;
	}
}
