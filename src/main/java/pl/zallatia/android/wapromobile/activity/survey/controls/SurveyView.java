/*
 * Builds the survey screen: a fixed header, then a scrolling container with a title card showing
 * the survey name and validity dates, one SurveyItemControl per question in the manager's sorted
 * order, and a save button. SurveyManager is prepared in the constructor and supplies questions,
 * visibility and answers. Later it receives mControlsList to store the results. When a question
 * control reports a visibility change, showQuestion toggles that control and renumbers the visible
 * question headers. Both save and delete ask for confirmation in one reused dialog. Exceptions are
 * passed to ExceptionHandler rather than thrown to the caller.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.HeaderBuilder;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.entity.survey.SurveyItem;
import pl.zallatia.android.wapromobile.entity.survey.SurveyManager;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;

public class SurveyView extends Panel {

	private SurveyManager mSurveyManager = null;

	/**
	 * Maps question id to its control. Visibility changes, renumbering, clearing and saving all
	 * find controls here.
	 */
	private SparseArray<SurveyItemControl> mControlsList = new SparseArray<SurveyItemControl>();
	/**
	 * Invoked after a successful save, and also when the user declines saving in the confirmation
	 * dialog.
	 */
	private View.OnClickListener mOnSaveClickListener;
	
	/**
	 * Stays null until initializeMenu runs at the end of initialize; getMenuItems puts it before
	 * the base menu items.
	 */
	private MenuItem mDeleteMenuItem = null;
    /**
     * Created once on first use and refilled with a new title, message and buttons each time it is
     * shown.
     */
    private MessageDialog _messageDailog = null;

	/**
	 * setupSurvey must run before initialize, because the question list, visibility and answers
	 * all come from the manager. Any exception is handled here, which can leave the view partly
	 * built.
	 */
	public SurveyView(final Context context, Integer surveyId, AppCardIdentifier appCardIdentifier, Integer status) 
	{
		super(context);

		try{

			mSurveyManager = new SurveyManager();	
			mSurveyManager.setupSurvey(surveyId, appCardIdentifier, status);
			
			initialize(context, surveyId);
			
		}
		catch(Exception ex){
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public List<MenuItem> getMenuItems() {
		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(mDeleteMenuItem);
		items.addAll(super.getMenuItems());
		return items;
	}
	
	public void setOnSaveClickListener(View.OnClickListener onSaveClickListener){
		mOnSaveClickListener = onSaveClickListener;
	}
	
	/**
	 * The header is added to this panel before the scroll panel, so it stays fixed above the
	 * scrolling content. The title card, the questions and the buttons all go into the container
	 * inside the scroll panel. The menu is built last.
	 */
	private void initialize(Context context, Integer surveyId) throws Exception {
		
		Survey currentSurvey = Survey.find(surveyId);
		
		initializeHeader(context, getResources().getString(R.string.Title));
		initializeMainPanel(context);
		
		Panel container = new Panel(context);
		{
			container.setOrientation(SurveyView.VERTICAL);
			container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		initializeTitlePanel(context, currentSurvey, container);
		initializeQuestionListPanel(context, container, currentSurvey);
		initializeButtons(context, container);

		ScrollPanel scrollPanel = new ScrollPanel(context);
		{
			scrollPanel.setOrientation(Panel.VERTICAL);
			scrollPanel.setFillViewport(true);
			scrollPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			scrollPanel.addView(container);
		}
		
		this.addView(scrollPanel);
		initializeMenu();
	}
	
	/**
	 * Asks whether to save. Accepting calls saveSurvey. Declining skips the save but still
	 * forwards the click to the outer save listener.
	 */
	private final OnClickListener mSaveListener = new OnClickListener() {

		private ZallaTia.Controls.Dialog.OnClickListener saveButtonListener = 
				new ZallaTia.Controls.Dialog.OnClickListener() {
		
					@Override
					public boolean onClick(View view) {
						saveSurvey();
						return true;
					}
				};	
				
		private ZallaTia.Controls.Dialog.OnClickListener onClickNoListener = 
				new ZallaTia.Controls.Dialog.OnClickListener()
				{
					@Override
					public boolean onClick(View view) throws Exception{
						if (mOnSaveClickListener != null) {
							mOnSaveClickListener.onClick(view);
						}
						
						return true;
					}
				};
			
		@Override
		public void onClick(View v) {
			
			try {
				showMsgDialog(getResources().getString(R.string.SAVE_SURVEY), saveButtonListener, onClickNoListener);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}		
	};
	
	private final OnClickListener mDeleteMenuItemListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				handleDeleteMenuItem();
			}
			catch(Exception ex){
				ExceptionHandler.handleException(ex);
			}
		}
	};
	
	private void handleDeleteMenuItem() throws Exception{
		askForDelete();
	}

	/**
	 * Confirms clearing answers. For each top-level question it clears the matching control and
	 * simulates clicks only when the manager says the question is visible. Because the return is
	 * in finally, the listener returns true even if clearing throws.
	 */
	private ZallaTia.Controls.Dialog.OnClickListener _onClickYesListener =
			new ZallaTia.Controls.Dialog.OnClickListener() {

				@Override
				public boolean onClick(View view) {
					SurveyItemControl ctrl;
					try {
						List<SurveyQuestion> topList = mSurveyManager.getTopQuestions();
						for (SurveyQuestion q : topList) {
							boolean visible = mSurveyManager.isQuestionVisible(q);
							ctrl = mControlsList.get(q.getSurveyQuestionId());
							if (ctrl != null) {
								ctrl.clearAnswers(visible);
							}
						}
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					} finally {
						return true;
					}
				}
			};



	/**
	 * Passes a yes listener and a null no listener, so the dialog shows both Cancel and Accept,
	 * and Cancel has no action attached.
	 */
	private void askForDelete() throws Exception
	{
		showMsgDialog(getResources().getString(R.string.IF_CLEAR_ANSWER), _onClickYesListener,null);
	}

    /**
     * With a yes listener the dialog gets Cancel and Accept buttons wired to the two listeners.
     * Without one it shows a single OK button, and the no listener is ignored.
     */
    private void showMsgDialog(String msg, ZallaTia.Controls.Dialog.OnClickListener onClickYesListener,
                               ZallaTia.Controls.Dialog.OnClickListener onClickNoListener)throws Exception {

        if (null == _messageDailog)
        {
            _messageDailog = new MessageDialog();
        }
        _messageDailog.createDialog(getContext(), getResources().getString(R.string.MSGTITLE), msg);
        if (null != onClickYesListener) {
            _messageDailog.setCancelButtonText(getResources().getString(R.string.CancelButtonText));
            _messageDailog.setCancelButtonListener(onClickNoListener);
            _messageDailog.setActionButtonText(getResources().getString(R.string.AcceptButtonText));
            _messageDailog.setActionButtonListener(onClickYesListener);
        }
        else
        {
            _messageDailog.setCancelButtonText(getResources().getString(R.string.OKButtonText));
        }
        _messageDailog.showDialog();
    }

    private void initializeMenu() {
		mDeleteMenuItem = new MenuItem();
		mDeleteMenuItem.setName(getResources().getString(R.string.DeleteMenuItemName));
		mDeleteMenuItem.setOnClickListener(mDeleteMenuItemListener);
		Drawable deleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null);
		mDeleteMenuItem.setImage(deleteDrawable);
	}
	
	private void initializeTitlePanel(Context context, Survey currentSurvey, Panel container) {
		Panel titlePart = new Panel(context);
		
		titlePart.setOrientation(Panel.VERTICAL);
		titlePart.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Drawable titlePartBackground = BackgroundFactory.createBackgroundDrawable(context, BackgroundStyle.WaproGray, Color.TRANSPARENT);
		titlePart.setBackground(titlePartBackground);
		int margin = DisplayMeasure.getInstance().scalePixelLength(6);
		OffsetValue bMargin = new OffsetValue(margin, 
				              DisplayMeasure.getInstance().scalePixelLength(5), 
				              margin, 
				              DisplayMeasure.getInstance().scalePixelLength(10));
		titlePart.setMargin(bMargin);
		
		HeaderBuilder headerBuilder = new HeaderBuilder(context, R.drawable.ico_header_survey);
		View titleView = headerBuilder.build();
		
		headerBuilder.setName(currentSurvey.getName());		
		headerBuilder.setDescription(getTitleDescription(currentSurvey));
		titlePart.addView(titleView);
		
		container.addView(titlePart);
	}
	
	/**
	 * Chooses the text by which dates are set. With both set it reads from and to; with one set it
	 * shows that bound alone. For example, only validTo gives the validTo string followed by the
	 * formatted date. With neither set, only the validFor string is used.
	 */
	private String getTitleDescription(Survey survey) {
		String description;

		Date validFrom = survey.getValidFrom(); 
		Date validTo = survey.getValidTo();
		if(validFrom != null && validTo != null) {
			description = getResources().getString(R.string.validFrom) +
					ValueFormatter.formatDateValue(survey.getValidFrom(), "DL") +
					getResources().getString(R.string.to) + 
					ValueFormatter.formatDateValue(survey.getValidTo(), "DL");
		} else if(validFrom == null && validTo != null) {
			description = getResources().getString(R.string.validTo) + ValueFormatter.formatDateValue(survey.getValidTo(), "DL");
		} else if(validFrom != null && validTo == null) {
			description = getResources().getString(R.string.validFrom) + ValueFormatter.formatDateValue(survey.getValidFrom(), "DL");
		} else if(validFrom == null && validTo == null) {
			description = getResources().getString(R.string.validFor);
		} else {
			description = "";
		}
		return description;
	}

	private void initializeHeader(Context context, String title) {
		Header header = new Header(context, false);
		header.setTextValue(title);
		this.addView(header);
	}
		
	/**
	 * Makes the root focusable in touch mode, so it can hold focus itself rather than a child
	 * input.
	 */
	private void initializeMainPanel(Context context) {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1 ));
		this.setOrientation(SurveyView.VERTICAL);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Creates one control per question in sorted order, then calls renumerate once they all exist,
	 * so only initially visible questions get numbers.
	 */
	private void initializeQuestionListPanel(Context context, Panel container, Survey currentSurvey) throws Exception {
		Panel questionList = new Panel(context);
		{	
			questionList.setOrientation(Panel.VERTICAL);
			questionList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1 ));
		}

		for(SurveyQuestion question : mSurveyManager.getSortedListQuestion()) {
			createQuestion(context, question, questionList, currentSurvey);
		}
		
		container.addView(questionList);
		
		renumerate();
	}

	/**
	 * Only the action button is used: the cancel button is hidden and the action button reads as
	 * save, opening the save confirmation.
	 */
	private void initializeButtons(Context context, Panel container) {
		
		TextBottomButtons buttons = (TextBottomButtons)BottomButtonsFactory.createBottomButtons(BottomButtonStyle.Normal, context);
		{
			buttons.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			buttons.setCancelButtonVisibility(View.GONE);
			buttons.setActionButtonText(getResources().getString(R.string.ZAPISZ));
			buttons.setOnActionButtonClickListener(mSaveListener);
		}
		container.addView(buttons);
	}
	
	/**
	 * Numbers only visible controls, following the manager's sorted order. Example: A visible, B
	 * hidden and C visible gives A the number 1 and C the number 2, while B keeps its old header
	 * text.
	 */
	private void renumerate() {
		int number = 0;
		for(SurveyQuestion q : mSurveyManager.getSortedListQuestion()) {
			SurveyItemControl ctrl = mControlsList.get(q.getSurveyQuestionId());
			if(ctrl != null && ctrl.isVisible()) {
				number++;
				ctrl.SetHeader(getResources().getString(R.string.PYTANIE)+ String.valueOf(number));
			}
		}
	}

	/**
	 * Visibility is decided by the manager at build time and passed in through SurveyItem. The
	 * control is registered under its question id before it is added to the list panel.
	 */
	private void createQuestion(Context context, SurveyQuestion question,
			ViewGroup questionList, Survey survey) throws Exception {
		boolean isShow = mSurveyManager.isQuestionVisible(question);
		SurveyItem surveyItem = new SurveyItem(question, 
				mSurveyManager.getQuestionAnswers(question.getSurveyQuestionId()),
				isShow);
		
		SurveyItemControl itemControl = new SurveyItemControl(context, surveyItem, survey.getStatus());
		itemControl.setOnQuestionVisibleListener(mOnQuestionVisibleListener);
		mControlsList.append(question.getSurveyQuestionId(), itemControl);
		
		questionList.addView(itemControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
		
    private OnQuestionVisibleListener mOnQuestionVisibleListener =
    		new OnQuestionVisibleListener() {
		
		@Override
		public void onVisibleChanged(int questionId, boolean isVisible) {
			showQuestion(questionId, isVisible);
		}
	};
	
	/**
	 * An id with no control does nothing except renumber. Numbering is redone on every change
	 * because hiding one question shifts the numbers of all later ones.
	 */
	private void showQuestion(int questionId, boolean isVisible) {
		
		SurveyItemControl ctrl = mControlsList.get(questionId);
		if(ctrl != null) {
			ctrl.showQuestion(isVisible);
		}
		
		renumerate();
	}
		
	/**
	 * The manager receives the whole id-to-control map. The outer listener is notified with this
	 * view only if saving did not throw.
	 */
	private void saveSurvey() {
		try {
			mSurveyManager.saveSurveyResult(mControlsList);
			if (mOnSaveClickListener != null) {
				mOnSaveClickListener.onClick(SurveyView.this);
			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
}
