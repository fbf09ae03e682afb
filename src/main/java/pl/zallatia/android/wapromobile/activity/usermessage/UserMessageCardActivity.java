/*
 * Shows one user message on a single tab page whose tab strip is hidden. onCreate reads the
 * MessageId put into the application's container data under the UserMessageCard key, loads that
 * message, marks it read, then builds the tab. The page content is filled lazily by fillPage
 * whenever the tab control reports a selection change through _selectedChanged, which maps the
 * selected tab to a PageType. A header view is inflated once and moved into the detail page on
 * each fill, while the date label is written only the first time.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;

public class UserMessageCardActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		
		WaproMobileApplication application = (WaproMobileApplication)getApplication();
		EntityData entityData = (EntityData)application.getContainerData(WindowType.UserMessageCard.getValue());
		if (entityData != null)
		{
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			try {
				// A missing or non-Integer MessageId or a failed lookup goes to ExceptionHandler;
				// _userMessage then stays null and fillPage draws nothing, but the tab is still
				// built.
				_messageId = (Integer)entityData.getValue(entity, "MessageId");
				_userMessage = UserMessage.find(_messageId);
				_userMessage.setReaded(true);
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
				
		// Runs whether or not a message was loaded.
		preapareTabPages();
	}
	
	/**
	 * Records each page type filled at least once, with no duplicates.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
	
	/**
	 * Returns without doing anything when no message was loaded.
	 */
	private void fillPage(PageType pageType) throws Exception{
		if(_userMessage == null)
			return;
		
		// The header is inflated on the first call and reused on later calls.
		if(_userMessageCardHeader == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			_userMessageCardHeader = inflater.inflate(R.layout.user_message_card_header, null);
		}

		// A view may have only one parent, so the header is detached from wherever the previous
		// call put it before it is added again.
		LinearLayout headerParent = (LinearLayout)_userMessageCardHeader.getParent();
		if(headerParent != null)
			headerParent.removeView(_userMessageCardHeader);

		if(pageType.ordinal() == PageType.DETAIL_PAGE.ordinal()) {		
			LinearLayout pageParent = (LinearLayout)findViewById(R.id.userMessageCardDetailLayout);
			// Index 0 puts the header above the message body, and the enclosing ScrollView is then
			// scrolled back to the top.
			pageParent.addView(_userMessageCardHeader, 0);
			((ScrollView)pageParent.getParent()).fullScroll(ScrollView.FOCUS_UP);
		}

		// The date text is written once; the header view keeps it across later moves.
		if(!_isHeaderFilled) {
			Label messageDate = (Label)findViewById(R.id.userMessageDateLabel);
			messageDate.setText(getResources().getString(R.string.LabelMessageDateText)+_userMessage.getMessageDate().toLocaleString());
			messageDate.setTypeface(Typeface.BOLD);
			messageDate.setTextColor(Color.BLACK);
			_isHeaderFilled = true;
		}		

		if(pageType.ordinal() == PageType.DETAIL_PAGE.ordinal()) {		
			Label messageBodyLabel = (Label)findViewById(R.id.userMessageCardMessageLabel);
			Label messageBodyText = (Label)findViewById(R.id.userMessageCardMessageTextBox);
			
			// Applies 9 density-scaled pixels of padding on all sides of both body labels.
			int padding = DisplayMeasure.getInstance().scalePixelLength(9);
			
			messageBodyLabel.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
			messageBodyLabel.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
			messageBodyLabel.setTypeface(Typeface.BOLD);			
			messageBodyLabel.setPadding(padding, padding, padding, padding);
			messageBodyLabel.setText(getResources().getString(R.string.LabelMessageBodyText));
			
			messageBodyText.setPadding(padding, padding, padding, padding);			
			messageBodyText.setTextColor(Color.BLACK);
			messageBodyText.setText(_userMessage.getMessageBody());		
		}
		
		if(!_pagesFilled.contains(pageType))
			_pagesFilled.add(pageType);
	}	
	
	/**
	 * Builds a Tab with hidden tab strips and one page, DETAIL, whose content is the inflated
	 * user_message_card_detail_page scroll view; the selection listener is registered before the
	 * page is added.
	 */
	private void preapareTabPages() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_tab = new Tab(this);
		_tab.addOnSelectedChanged(_selectedChanged);
		_tab.setTabsStyle(TabsStyle.Hidden);

		setContentView(_tab);			
		
		TabPage page;

		try {
			page = new TabPage(this);	
			page.setVerticalGravity(1);			
			page.setTitle(getResources().getString(R.string.CardTitle));
			page.setIndicator(getResources().getString(R.string.PageDetailsTitle));	
			
			ScrollView tempLayout = (ScrollView)inflater.inflate(R.layout.user_message_card_detail_page, null);
			tempLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));							
			page.addView(tempLayout);
			_tab.addPage(PageDetailsName, page);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}		
	}
	
	/**
	 * One value per tab page; getCurrentPage maps the selected tab's name to it.
	 */
	enum PageType {
		DETAIL_PAGE;
	}
	
	private Integer _messageId;
	private UserMessage _userMessage = null;
	private Tab _tab = null;
	/**
	 * Key under which the detail page is added to the tab and later looked up.
	 */
	private final String PageDetailsName = "DETAIL";
	private View _userMessageCardHeader = null;
	private boolean _isHeaderFilled = false;
	
	/**
	 * Called by the tab control when the selection changes; a tab with no matching PageType gives
	 * null, and nothing is filled.
	 */
	private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
		
		@Override
		public void selectedChanged() throws Exception {
			PageType pageType = getCurrentPage();
			if(pageType != null)
				fillPage(pageType);
		}
	};
		
	private PageType getCurrentPage() {
		if(_tab.isTabSelected(PageDetailsName))
			return PageType.DETAIL_PAGE;
		return null;
	}	
}
