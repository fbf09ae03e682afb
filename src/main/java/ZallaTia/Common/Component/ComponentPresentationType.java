/*
 * Maps numeric presentation type codes to named component kinds, and getType turns a code back
 * into its constant. The codes are not contiguous, so gaps such as 5, 9 or 11 have no constant.
 */
package ZallaTia.Common.Component;

public enum ComponentPresentationType {

	Unknown(0),
	Panel(1),
	Label(2),
	Button(3),
	ListView(4),
	Gallery(6),
	ImageView(7),
	ScrollView(8),
	TextBox(10),
	CheckBox(12),
	RadioButton(20),
	ProgressBar(21),
	ComboBox(24),
	Calendar(26),
	NumericTextBox(27),
	Tab(35),
	TabPage(36),
	MenuItem(42),
	DatePicker(46),
	TimePicker(47),
	Portlet(55),
	Tile(56),
	MultiRowList(60),
	GridView(61),
	TileScrollView(62),
	TileDedicated(66),
	ContainerBox(74),
	GeoAddressDedicated(75),
	WebAddressDedicated(76),
	EmailAddressDedicated(77),
	TelecommAddressDedicated(78),
	Wizard(79),
	Step(80),
	RegisteredIdentifierDedicated(82),
	ManyOfManyDedicated(83),
	Section(85),
	DateTimeRange(93),
	BinaryFileView(96),
	Keyboard(97),
	ControlMultiplicator(98),
	ListButtonRow(103),
	TriStateButton(106),
	SegmentedControl(107),
	TodayDedicated(113),
	LastReplicationDateDedicated(114),
	VerticalSpacer(119),
	BottomButtons(120),
	MultiChoice(122),
	Map(124),
	ImageReview(125),
	AttributeBagListView(131),
	CommunicationGoalView(133),
	PanelButton(134),
	HorizontalSpacer(135),
	TaskTypeSelectView(137),
	ActionSchemaFilterView(141),
	TimeLengthPicker(142),
	DateTimePicker(143),
	ValidationPanel(144),
	ContextMenu(145),
	ContextMenuItem(146),
	PhotoEditView(148),
	BinaryAttributeBagListView(149),
	DocumentPartySummaryListView(151),
	ComboBoxMulti(153),
	ExpandablePanel(160),
	MultiRowSimpleList(161),
	AttributeList(162),
	ImageButton(163),
	;
	
	private int _value;
	
	/**
	 * Scans the constants in declaration order and stops at the first whose code matches.
	 * getType(6) returns Gallery. A code with no constant, such as 5, returns Unknown. Because the
	 * loop only ends early once result leaves Unknown, a code of 0 matches Unknown, keeps scanning
	 * every constant, and still returns Unknown.
	 */
	public static ComponentPresentationType getType(int value) {
		ComponentPresentationType result = Unknown;

		for(int i = 0, size = values().length; i < size && result == Unknown; i++) {
			ComponentPresentationType tmp = values()[i];
			int tmpValue = tmp.getValue();
			if(tmpValue == value) {
				result = tmp;
			}
		}

		return result;
	}
	
	private ComponentPresentationType(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
}
