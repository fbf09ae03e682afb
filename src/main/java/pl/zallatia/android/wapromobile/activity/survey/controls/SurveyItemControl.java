/*
 * Builds a framed card for one survey question, stacking a gray section header, a white row with a
 * question icon and the bold question name, a spacer, and then a panel of answer inputs. Each
 * SurveyAnswer of the item becomes a SurveyAnswerControl, and every one of them is kept in
 * _answerControls. clearAnswers, setOnQuestionVisibleListener and the shared click handler each
 * walk that list. All OneFromMany answers share one SegmentedControl, which is put into the layout
 * only once. When one of them is clicked, the handler clears the other OneFromMany answers. The
 * constructor stores the item and status before building the layout, because building the answers
 * reads both.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.RadioButtons.SegmentedControl;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.survey.SurveyViewSettings;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.entity.survey.SurveyItem;

public class SurveyItemControl extends Panel {

    private Panel _questionPanel;
	private SurveyItem _surveyItem;
	private OnQuestionVisibleListener _onOnQuestionVisibleListener; 
	private Panel _mainPanel;
	private List<SurveyAnswerControl> _answerControls = 
			new ArrayList<SurveyAnswerControl>();
	/**
	 * Survey status; each answer control receives only the result of comparing it with 1, and that
	 * comparison unboxes the value.
	 */
	private Integer _status;
	
	/**
	 * Visibility comes from the item's isShow flag before any child exists. initialize then builds
	 * the whole tree and returns _mainPanel, which becomes this panel's only child.
	 */
	public SurveyItemControl(Context context, SurveyItem surveyItem, Integer status) throws Exception {
		super(context);
		_surveyItem = surveyItem;
		_status = status;
		this.setVisibility(surveyItem.isShow() ? VISIBLE : GONE);
		View res = initialize(context);
		this.addView(res);
	}

    public List<SurveyAnswerControl> getAnswerControls(){
        return  _answerControls;
    }

    protected List<SurveyAnswer> list;
	
	/**
	 * Passes isVisible on as simulateClick, so answers are cleared in both cases, but a click is
	 * simulated only when the question is being shown.
	 */
	public void showQuestion(boolean isVisible) {
		this.setVisibility(isVisible ? VISIBLE : GONE);
		clearAnswers(isVisible);
	}

	/**
	 * The shared radio group is unchecked first, then every answer control clears itself. With no
	 * OneFromMany answers, segmentedControl stays null and only the per-control clearing runs.
	 */
	public void clearAnswers(boolean simulateClick){
		if(segmentedControl != null){
			segmentedControl.clearCheck();
		}
		for(SurveyAnswerControl control : _answerControls) {
			control.clearAnswer(simulateClick);
		}
	}
	
	/**
	 * The listener is forwarded only to controls already in _answerControls. The constructor
	 * creates them all, so a call made after construction reaches every answer.
	 */
	public void setOnQuestionVisibleListener(OnQuestionVisibleListener lst) {
		_onOnQuestionVisibleListener = lst;
		for(SurveyAnswerControl control : _answerControls) {
			control.setOnQuestionVisibleListener(_onOnQuestionVisibleListener);
		}	
	}
	
	private Panel initializeMainPanel(Context c) {
		Panel res = new Panel(c);
		res.setOrientation(Panel.VERTICAL);
		res.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Drawable background = BackgroundFactory.createBackgroundDrawable(c, BackgroundStyle.Frame, Color.TRANSPARENT);
		res.setBackground(background);
		// Scaled margins of 6 left and right, 5 top and 10 bottom, the same values SurveyView uses
		// for its title card.
		int margin = DisplayMeasure.getInstance().scalePixelLength(6);
		OffsetValue bMargin = new OffsetValue(margin, 
				              DisplayMeasure.getInstance().scalePixelLength(5), 
				              margin, 
				              DisplayMeasure.getInstance().scalePixelLength(10));
		res.setMargin(bMargin);
		return res;
	}
	
	private Panel createQuestionPanel(Context c) {
		Panel res = new Panel(c);
		res.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		res.setOrientation(Panel.HORIZONTAL);
		res.setPadding(SurveyViewSettings.HorizontalPadding, SurveyViewSettings.VerticalEntryPadding, SurveyViewSettings.HorizontalPadding, SurveyViewSettings.VerticalEntryPadding);
		res.setGravity(Gravity.CENTER_VERTICAL);
		res.setBackgroundColor(Color.WHITE);
		return res;
	}
	/**
	 * Created in initialize, so SetHeader only works once the constructor has finished; SurveyView
	 * sets the "question N" text through it.
	 */
	private Header sectionHeader = null;
	public void SetHeader(String headerText){
		sectionHeader.setTextValue(headerText);
	}
	/**
	 * Order matters: the header, the question row and the spacer are added first, and
	 * createAnswerView then appends the answer panel below them. It needs _mainPanel to be
	 * assigned already.
	 */
	public View initialize(Context c)throws Exception {
		_mainPanel = initializeMainPanel(c);
		sectionHeader = new Header(c, false);
		sectionHeader.setStyle(BackgroundStyle.WaproGray);
		sectionHeader.setEllipsize(TextUtils.TruncateAt.END);
		_mainPanel.addView(sectionHeader);
		
		_questionPanel = createQuestionPanel(c);
		_mainPanel.addView(_questionPanel);
		
		VerticalSpacer spacer = new VerticalSpacer(c);
		_mainPanel.addView(spacer);
		
		
		// A weight-1 vertical column inside the horizontal white row; it holds the icon and the
		// name label.
		Panel questionPanel = initializeQuestionPanel(c, _mainPanel);
		_questionPanel.addView(questionPanel);
		createAnswerView();
		return _mainPanel;
	}
	
	private Panel initializeQuestionPanel(Context c, Panel mainPanel) {
		Panel res = new Panel(c);
		res.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		res.setGravity(Gravity.CENTER_VERTICAL);
		res.setMinimumHeight(SurveyViewSettings.MinRowHeight);
		res.setOrientation(Panel.VERTICAL);

		Panel tilePart = new Panel(c);
		initializeTilePanel(c, tilePart);
		res.addView(tilePart);  

		return res;
	}

	private void initializeTilePanel(Context c, Panel tilePart) {
		tilePart.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		tilePart.setOrientation(Panel.HORIZONTAL);
		tilePart.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
		ImageView icoQuestion = initializeIcoQuestion(c);
		tilePart.addView(icoQuestion);
		
		Label nameLabel = new Label(c);
		initializeNameLabel(c, nameLabel);
		tilePart.addView(nameLabel);
	}

	private ImageView initializeIcoQuestion(Context c) {
		ImageView res = new ImageView(c);
		res.setImageDrawable(ResourcesCompat.getDrawable(
				c.getResources(),
				R.drawable.ico_window_question,
				null));
		res.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return res;
	}

	private void initializeNameLabel(Context c, Label nameLabel) {
		nameLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		nameLabel.setPadding(SurveyViewSettings.LeftPadding, 0, 0, 0);
		nameLabel.setText(buildNameLabelText());
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Formats the question name in TitleColor, bold, at size 14.7. If the formatter returns null,
	 * the label gets an empty text instead of failing.
	 */
	private CharSequence buildNameLabelText() {
		SpannableStringBuilder str = new SpannableStringBuilder();
		
		SpannableString questionName = SpannableTextUtils.createFormatedText(_surveyItem.getSurveyQuestion().getName(), SurveyViewSettings.TitleColor, 14.7f , android.graphics.Typeface.BOLD);
		if(questionName != null) {
			str.append(questionName);				
		}
		return str;		
	}

	/**
	 * BottomPadding is applied on all four sides. Each answer receives the item's isShow flag as
	 * addControl, and the controls are added in the order getSurveyAnswers returns them.
	 */
	private void createAnswerView() throws Exception {
		Panel answerPanel = new Panel(getContext());
		answerPanel.setOrientation(Panel.VERTICAL);
		answerPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int bottomPadding = SurveyViewSettings.BottomPadding;
		answerPanel.setPadding(bottomPadding, bottomPadding, bottomPadding, bottomPadding);
		for (SurveyAnswer answer : _surveyItem.getSurveyAnswers()) {
			addAnswerControl(answer, answerPanel, _surveyItem.isShow());	
		}
		_mainPanel.addView(answerPanel);
	}	

	/**
	 * Picks the builder by the answer's type id. A control is added only when the builder returned
	 * one. A type without a case leaves control null, so nothing is added for it.
	 */
	private void addAnswerControl(SurveyAnswer answer,
			Panel answerPanel, boolean addControl) throws Exception {
		View control = null;
		SurveyAnswerType type = SurveyAnswerType.getType(answer.getSurveyAnswerTypeId());
		switch(type) {
			case Text:
				control = initializeTextControl(answer, addControl);
				break;
			case Photo:
				control = initializePhotoControl(answer, addControl);
				break;
			case Value:
				control = initializeNumericControl(answer, addControl);
				break;
			case YesNo:
				control = initializeYesNoControl(answer, addControl);
				break;
			// control is still null here, so only the first OneFromMany answer gets the new group
			// back; later ones return null and the group is added to the panel once.
			case OneFromMany:
				control = initializeRadioGroupControl(answer,
						control, addControl);
				break;
			case ManyFromMany:
				control = initializeCheckBoxControl(answer, addControl);
				break;
		}		
		if(control != null) {
			answerPanel.addView(control);
		}
	}

	/**
	 * Unlike the other builders, this one attaches no click listener, so YesNo answers never reach
	 * _onAnswerControlClicked.
	 */
	private View initializeYesNoControl(SurveyAnswer answer,
                                        boolean addControl) throws Exception {
		SurveyAnswerControl yesNoControl = new SurveyAnswerControl(answer, super.getContext(), addControl,null,_status == 1);
		_answerControls.add(yesNoControl);
		
		return yesNoControl.getView();
	}

	/**
	 * Created lazily by the first OneFromMany answer and passed to every later one, making them a
	 * single radio group.
	 */
	private SegmentedControl segmentedControl = null;
	/**
	 * Example: three OneFromMany answers. The first call creates the group and returns it, and the
	 * second and third return the passed-in null. All three SurveyAnswerControls are still created
	 * with the same group and stored.
	 */
	private View initializeRadioGroupControl(SurveyAnswer answer,
			View control, boolean addGroup) throws Exception {
		if(segmentedControl == null){
			segmentedControl = new SegmentedControl(super.getContext());
			segmentedControl.setOrientation(SegmentedControl.VERTICAL);
			segmentedControl.setGravity(Gravity.START);
			segmentedControl.setBackgroundColor(Color.TRANSPARENT);
			segmentedControl.setPadding(0, 0, 0, 0);
			control = segmentedControl;
		}

		SurveyAnswerControl rbControl = new SurveyAnswerControl(answer, super
				.getContext(), addGroup,segmentedControl, _status == 1);
		rbControl.setOnAnswerControlClicked(_onAnswerControlClicked);
		_answerControls.add(rbControl);
		return control;
	}

	/**
	 * Only OneFromMany clicks act. Every other OneFromMany control with a different answer id is
	 * cleared without a simulated click. Example: answers 10, 11 and 12 with 11 clicked clears 10
	 * and 12, and leaves other types untouched.
	 */
	private OnAnswerControlClicked _onAnswerControlClicked = 
		new OnAnswerControlClicked() {
		@Override
		public void onClicked(int answerId, SurveyAnswerType type) {
			if(type == SurveyAnswerType.OneFromMany) {
                for(SurveyAnswerControl ctrl : _answerControls) {

                    if(ctrl.getType() == type && ctrl.getAnswerId() != answerId) {
                        ctrl.clearAnswer(false);
                    }
                }
			}
		}
	};

	private View initializeCheckBoxControl(SurveyAnswer answer,
			boolean addControl) throws Exception {
		SurveyAnswerControl ctrl = new SurveyAnswerControl(answer, super.getContext(), addControl,null,_status == 1);				
		ctrl.setOnAnswerControlClicked(_onAnswerControlClicked);
		_answerControls.add(ctrl);
		return ctrl.getView();
	}

	/**
	 * Text, numeric and photo answers are built the same way: the control is created without a
	 * group, wired to the shared click handler, stored, and its view is returned for the answer
	 * panel.
	 */
	private View initializeTextControl(SurveyAnswer answer, boolean addControl) throws Exception {
		SurveyAnswerControl control = new SurveyAnswerControl(answer,
				super.getContext(), addControl,null, _status == 1);
		control.setOnAnswerControlClicked(_onAnswerControlClicked);
		_answerControls.add(control);
		return control.getView();
	}

	private View initializeNumericControl(SurveyAnswer answer, boolean addControl) throws Exception {
        SurveyAnswerControl control = new SurveyAnswerControl(answer,
				super.getContext(), addControl,null, _status == 1);
		control.setOnAnswerControlClicked(_onAnswerControlClicked);
		_answerControls.add(control);
		return control.getView();
	}

	private View initializePhotoControl(SurveyAnswer answer, boolean addControl) throws Exception {
		SurveyAnswerControl control = new SurveyAnswerControl(answer,
				super.getContext(), addControl,null, _status == 1);
		control.setOnAnswerControlClicked(_onAnswerControlClicked);
		_answerControls.add(control);
		return control.getView();
	}
}
