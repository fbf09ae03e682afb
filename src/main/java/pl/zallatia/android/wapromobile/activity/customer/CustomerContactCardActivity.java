/*
 * Shows one customer contact as a card. The contact and customer ids come from the application
 * container, the contact is loaded, and a tab control is built with a single details page. That
 * page's header labels and attribute list are filled from the tab's selection callback, and filled
 * again in onResume after an edit was launched. The options menu offers edit and delete according
 * to access definitions. Both actions first check a per-day counter kept in the "AppData" shared
 * preferences against a limit parameter chosen by application variant, and only a completed
 * deletion increments that counter.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CustomerContactCardActivity extends BaseActivity
{

	/**
	 * Menu item ids, added in group 1 by onPrepareOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MenuCustomerContactEdit = 201;
	private static final int MenuCustomerContactDelete = 202;

	/**
	 * Key the details page is registered under in the tab; getCurrentPage tests selection with
	 * this same key, so both uses must stay equal.
	 */
	private final String PageDetailsName = "DETAIL";
	// Lista atrybutów kontaktu
	private AttributeList _contactAttributesList;
	/**
	 * Read in onCreate; _contactId is reused to reload the contact in onResume, and both ids are
	 * passed on to the edit screen.
	 */
	private Integer _contactId;
	private Integer _customerId;

	/**
	 * Pages whose attribute list was already filled once; fillPage refreshes a listed page instead
	 * of filling it again, so fillList runs at most once per page.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();

	/**
	 * Stays null when no container data was passed or loading threw in onCreate.
	 */
	private CustomerContact _customerContact = null;

	private Tab _tab = null;
	/**
	 * Inflated once and moved into the page being shown; _isHeaderFilled keeps the labels from
	 * being rewritten on every selection change.
	 */
	private View _customerContactCardHeader = null;
	private boolean _isHeaderFilled = false;

	/**
	 * Set when the edit screen is started; onResume consumes it so the contact is reloaded once on
	 * return.
	 */
	private boolean _isDataChanged = false;
	/**
	 * Fills only when getCurrentPage returns a page, i.e. when the details tab is the selected
	 * one.
	 */
	private OnSelectedChanged _selectedChanged = new OnSelectedChanged()
	{
		@Override
		public void selectedChanged() throws Exception
		{
			PageType currentPage = getCurrentPage();
			if (currentPage != null)
			{
				fillPage(currentPage, _customerContact);
			}
		}
	};

	/// <summary>
	/// Kontrolka dialogu pytającego o potwierdzenie usunięcia kontaktu.
	/// </summary>
	private QuestionDialog _closeQuestionDialog = null;

	/**
	 * Single page kind; each switch in fillPage handles only this value.
	 */
	enum PageType
	{
		DETAIL_PAGE
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setDisplayHomeAsUpEnabled(true);
		Entity contactDataEntity;
		WaproMobileApplication application = ((WaproMobileApplication) getApplication());
		// Data is stored by the calling screen under the window type value, the same way
		// editCustomerContact stores ids for the edit window.
		EntityData data = (EntityData) application.getContainerData(WindowType.CustomerContactCard.getValue());
		if (data != null)
		{
			contactDataEntity = new Entity(EntityType.CustomerContact.getValue());
			try
			{
				// Both ids are read under the CustomerContact entity key with the field names
				// "ContactId" and "CustomerId", the same names editCustomerContact writes.
				_contactId = (Integer) data.getValue(contactDataEntity, "ContactId");
				_customerId = (Integer) data.getValue(contactDataEntity, "CustomerId");
				_customerContact = CustomerContact.find(_contactId);
			}
			catch (LibraryException e)
			{
				ExceptionHandler.handleException(e);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
		// Tabs are built even when no data was passed or loading failed.
		preapareTabPages();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Both flags are cleared before reloading, so the header labels are rewritten from the
		// reloaded contact rather than kept from before the edit.
		if (_isDataChanged)
		{
			_isDataChanged = false;
			_isHeaderFilled = false;
			try
			{
				_customerContact = CustomerContact.find(_contactId);
				fillPage(getCurrentPage(), _customerContact);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	private void fillPage(PageType pageT, CustomerContact customerContact) throws Exception
	{
		// Inflated without a parent so it can later be attached to whichever page layout is shown.
		if (_customerContactCardHeader == null)
		{
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_customerContactCardHeader = inflater.inflate(R.layout.customer_contact_card_header, null);
		}

		// A view can have only one parent, so the header is detached first; adding a view that
		// still has a parent throws IllegalStateException.
		LinearLayout parent = (LinearLayout) _customerContactCardHeader.getParent();
		if (parent != null)
		{
			parent.removeView(_customerContactCardHeader);
		}

		LinearLayout linearLayout = null;

		switch (pageT)
		{
			case DETAIL_PAGE:
				linearLayout = (LinearLayout) findViewById(R.id.customerContactCardDetailLayout);
				// Index 0 puts the header above the attribute list added later; the enclosing
				// ScrollView is then scrolled to the top.
				linearLayout.addView(_customerContactCardHeader, 0);
				ScrollView scrollView = (ScrollView) linearLayout.getParent();
				scrollView.fullScroll(View.FOCUS_UP);
				break;
		}

		// The labels are looked up only after the header is attached; the name is shown as last
		// name, a space, then first name.
		if (!_isHeaderFilled)
		{
			Label contactLabel = (Label) findViewById(R.id.customerContactNameLabel);
			contactLabel.setText(customerContact.getLastName() + " " + customerContact.getFirstName());
			contactLabel.setTextSize(14.7f);
			contactLabel.setTypeface(Typeface.BOLD);

			Label customerContactPosition = (Label) findViewById(R.id.customerContactPosition);
			customerContactPosition.setText(customerContact.getPosition());
			customerContactPosition.setTextSize(12);
			customerContactPosition.setTypeface(Typeface.BOLD);

			_isHeaderFilled = true;
		}

		switch (pageT)
		{
			case DETAIL_PAGE:
				// Created once and appended after the header in the same layout.
				if (_contactAttributesList == null)
				{
					_contactAttributesList = new pl.zallatia.android.wapromobile.control.AttributeList(this,
							BinaryService.getInstance());
					linearLayout.addView(_contactAttributesList);
				}
				if (_contactAttributesList != null)
				{
					// The contact is wrapped in EntityData under the CustomerContact entity key,
					// which is the form both refresh and fillList receive.
					EntityData ed = new EntityData();
					ed.addEntityElement(new Entity(EntityType.CustomerContact.getValue()), customerContact);

					// On the first fill the list header is hidden and rows are built from the
					// DataCustomerCardContact repository; later calls only refresh the existing
					// rows with the current contact.
					if (_pagesFilled.contains(pageT))
					{
						_contactAttributesList.refresh(ed);
					}
					else
					{
						_contactAttributesList.showHeader(false);
						_contactAttributesList.fillList(new RepositoryIdentity(
								RepositoryType.DataCustomerCardContact.getValue()),
								1, ed, true);
					}
				}
				break;
		}

		// Recorded after filling, so the next selection of this page takes the refresh path.
		if (!_pagesFilled.contains(pageT))
			_pagesFilled.add(pageT);
	}

	/**
	 * The tab control becomes the content view with its tab strip hidden, and the selection
	 * callback is registered before the page is added.
	 */
	private void preapareTabPages()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Utworzenie zakładek
		_tab = new Tab(this);
		_tab.addOnSelectedChanged(_selectedChanged);
		_tab.setTabsStyle(TabsStyle.Hidden);

		// Ustawienie Tab'a jako głównego widoku
		setContentView(_tab);

		TabPage detailPage = new TabPage(this);
		detailPage.setTitle(getResources().getString(R.string.ContactPerson));
		detailPage.setIndicator(getResources().getString(R.string.Details));
		// The detail layout is a ScrollView that holds customerContactCardDetailLayout; fillPage
		// relies on that nesting when it casts the layout's parent.
		ScrollView detailsView = (ScrollView) inflater.inflate(R.layout.customer_contact_card_detail_page, null);
		detailsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		detailPage.addView(detailsView);

		try
		{
			// If adding fails, the exception is handled and the activity stays with an empty tab
			// control.
			_tab.addPage(PageDetailsName, detailPage);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Items are added only when the base class allows the menu; edit and delete are each shown
		// only if their own access range is granted, and the method returns true in every case.
		boolean result = super.onPrepareOptionsMenu(menu);
		if (result)
		{
			try
			{

				AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
				if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciOsobyKOntaktowe,
						AccessRange.KModyfikacja, null, null))
				{
					MenuItem customerContactEditMenuItem = menu.add(1, MenuCustomerContactEdit, Menu.NONE,
							getResources().getString(R.string.Edit));
					customerContactEditMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(),
							R.drawable.ico_edit, null));
				}

				if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciOsobyKOntaktowe,
						AccessRange.KUsuwanie, null, null))
				{
					MenuItem customerOrderDeleteMenuItem = menu.add(1, MenuCustomerContactDelete, Menu.NONE,
							getResources().getString(R.string.Delete));
					customerOrderDeleteMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(),
							R.drawable.ico_delete, null));
				}

			}
			catch (Exception e)
			{

				ExceptionHandler.handleException(e);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			// The application-wide isContactDataChanged flag is set as soon as either item is
			// chosen, whether or not the edit screen opens or the deletion is confirmed.
			switch (item.getItemId())
			{
				case MenuCustomerContactEdit:
					editCustomerContact();
					((WaproMobileApplication) getApplication()).isContactDataChanged = true;
					return true;
				case MenuCustomerContactDelete:
					askForDelete();
					((WaproMobileApplication) getApplication()).isContactDataChanged = true;
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			return false;
		}
	}

	private void editCustomerContact() throws Exception
	{
		AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
		StringBuffer message = new StringBuffer();
		// When access is denied, the message buffer receives the reason, which is then shown as a
		// toast.
		if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciOsobyKOntaktowe,
				AccessRange.KModyfikacja, null, message))
		{
			SharedPreferences appData = getSharedPreferences("AppData", Context.MODE_PRIVATE);
			// Pobranie liczby zarejestrowanych zdarzeń i limitu
			int contactCount = appData.getInt("event_custcontact_count", 0);
			// A limit of 0 disables the daily check; the MobileTrader variant reads its limit from
			// a different parameter.
			int contactLimit = ParameterManager.getInteger(ParameterType.DEContactPerDayMag, 0);
			if (Variant.getVariant() == ApplicationVariant.MobileTrader)
				contactLimit = ParameterManager.getInteger(ParameterType.DEContactPerDayHandl, 0);
			// Pobranie aktualnej daty
			String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
			// Pobranie daty ostatniego resetu licznika
			String lastResetDate = appData.getString("last_custcontact_reset_date", null);

			// Blocked only when the stored count belongs to today, a limit is set and the count
			// has reached it. Example: limit 5, stored date today, count 5 gives the dialog;
			// stored date yesterday with count 9 lets the edit through, because that count is from
			// an earlier day.
			if (currentDate.equals(lastResetDate) && contactLimit != 0 && contactCount >= contactLimit)
			{
				showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
						getResources().getString(R.string.contactEditBlock), null, getResources().getString(R.string.OK),
						null);
			}
			else
			{

				// The ids are handed to the edit window through the container under its own window
				// type, and _isDataChanged makes onResume reload the contact on return.
				EntityData passedData = new EntityData();
				Entity contactDataEntity = new Entity(EntityType.CustomerContact.getValue());
				passedData.setValue(contactDataEntity, "ContactId", _contactId);
				passedData.setValue(contactDataEntity, "CustomerId", _customerId);
				WaproMobileApplication application = (WaproMobileApplication) getApplication();
				application.addContainerData(WindowType.CustomerContactEdit.getValue(), passedData);
				application.startActivity(WindowType.CustomerContactEdit);
				_isDataChanged = true;
			}
		}
		else
		{
			showToast(message.toString());
		}
	}

	/**
	 * Yes button of the delete confirmation; deleteCustomerContact runs only from here.
	 */
	private final OnClickListener _deleteCustomerContactYesClick = new OnClickListener()
	{
		@Override
		public boolean onClick(View view) throws Exception
		{
			deleteCustomerContact();
			return true;
		}
	};

	private void deleteCustomerContact() throws Exception
	{
		// Runs the same daily-limit check as editCustomerContact, this time when the deletion is
		// confirmed.
		SharedPreferences appData = getSharedPreferences("AppData", Context.MODE_PRIVATE);
		// Pobranie liczby zarejestrowanych zdarzeń i limitu
		int contactCount = appData.getInt("event_custcontact_count", 0);
		int contactLimit = ParameterManager.getInteger(ParameterType.DEContactPerDayMag, 0);
		if (Variant.getVariant() == ApplicationVariant.MobileTrader)
			contactLimit = ParameterManager.getInteger(ParameterType.DEContactPerDayHandl, 0);
		// Pobranie aktualnej daty
		String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		// Pobranie daty ostatniego resetu licznika
		String lastResetDate = appData.getString("last_custcontact_reset_date", null);

		if (currentDate.equals(lastResetDate) && contactLimit != 0 && contactCount >= contactLimit)
		{
			showMessageDialog(getResources().getString(R.string.AttensionDialogTitle),
					getResources().getString(R.string.contactEditBlock), null, getResources().getString(R.string.OK),
					null);
		}
		else
		{
			try
			{

				CustomerContactRepository repos = new CustomerContactRepository(null);
				// Deletion is done by marking the entity Deleted and saving it through the
				// repository; the counter is incremented and the card closed only after modify
				// returns, so on an exception the card stays open with the counter unchanged.
				_customerContact.setState(EntityState.Deleted);
				repos.modify(_customerContact);
				incrementCounter();
				finish();

			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}

		}

	}

	public void checkAndResetCounterIfNewDay()
	{
		SharedPreferences appData = getSharedPreferences("AppData", Context.MODE_PRIVATE);

		// Dates are stored as yyyy-MM-dd strings, so a new day is detected by plain string
		// comparison.
		String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		String lastResetDate = appData.getString("last_custcontact_reset_date", null);

		// With no stored date or a date other than today, the count is set to 0 and today's date
		// is written together with it.
		if (lastResetDate == null || !lastResetDate.equals(currentDate))
		{
			appData.edit().putInt("event_custcontact_count", 0).putString("last_custcontact_reset_date", currentDate)
					.apply();
		}
	}

	public void incrementCounter()
	{
		SharedPreferences appData = getSharedPreferences("AppData", Context.MODE_PRIVATE);
		// Reset runs before reading, so the first event of a new day stores 1. Example: stored
		// yesterday with count 4 is reset to 0, then 1 is written.
		checkAndResetCounterIfNewDay();

		int count = appData.getInt("event_custcontact_count", 0);
		count++;
		appData.edit().putInt("event_custcontact_count", count).apply();
	}

	/// <summary>
	/// Metoda wyświetlająca okno dialogowe pytające o potwierdzenie usunięcia
	/// wybranego kontaktu.
	/// </summary>
	private void askForDelete() throws Exception
	{

		// The dialog is created on first use and reused for later delete requests.
		if (_closeQuestionDialog == null)
		{
			_closeQuestionDialog = new QuestionDialog();
		}
		_closeQuestionDialog.showDialog(this, getResources().getString(R.string.ContactDelete), getResources()
				.getString(R.string.msgDeleteContact), _deleteCustomerContactYesClick, null);
	}

	/**
	 * Returns null when the details tab is not selected, and the selection callback then skips
	 * filling.
	 */
	private PageType getCurrentPage()
	{
		return _tab.isTabSelected(PageDetailsName) ? PageType.DETAIL_PAGE : null;
	}
}
