/*
 * Shows a read-only card for one delivery address inside a tab control with hidden tabs, plus menu
 * entries to edit or delete it that depend on access rights. onCreate reads the address id and
 * customer fields from the application's container data, loads the address and builds the single
 * detail page. When the tab selection changes, fillPage moves a shared header view into the detail
 * layout, writes the header label once and fills or refreshes the attribute list. Editing hands
 * the identifiers to the edit window through container data and sets a flag so onResume reloads
 * the address and rewrites the header. Deleting is refused while any document uses the address;
 * otherwise it asks for confirmation, saves the entity as deleted and closes the card.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.os.Bundle;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class DeliveryAddressCardActivity extends BaseActivity {
	/**
	 * Key under which the only tab page is registered; getCurrentPage checks the selection by this
	 * same key.
	 */
	private final String PageDetailsName = "DETAIL";

	private static final int MenuDeliveryAddressEdit = 201;
	private static final int MenuDeliveryAddressDelete = 202;

	/**
	 * Pages whose attribute list has already been filled once; fillPage uses membership to choose
	 * a refresh over a full fillList.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();

	private DeliveryAddress _deliveryAddress = null;
	private Integer _deliveryAddressId;
	private Integer _customerId;
	/**
	 * These four fields are only set when the customer id is null or -1, and are forwarded
	 * unchanged to the edit window.
	 */
	private String _customerCountryCode;
	private String _customerPostalCode;
	private String _customerCity;
	private String _customerStreet;

	
	private Tab _tab = null;

	private View _deliveryAddressCardHeader = null;

	/**
	 * Cleared in onResume after an edit so the header label is rewritten from the reloaded
	 * address.
	 */
	private boolean _isHeaderFilled = false;

	/**
	 * Set when the edit window is started and consumed by onResume.
	 */
	private boolean _isDataChanged = false;
	
	/**
	 * Runs on tab selection change; it does nothing when getCurrentPage finds no known page
	 * selected.
	 */
	private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {

		@Override
		public void selectedChanged() throws Exception {
			PageType currentPage = getCurrentPage();
			if (currentPage == null)
				return;
			fillPage(currentPage, _deliveryAddress);
		}
	};
	private AttributeList _deliveryAddressAttributesList = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		WaproMobileApplication app = ((WaproMobileApplication) (getApplication()));
		// The caller stores an EntityData under this window type; if none is present every
		// identifier stays null.
		EntityData data = (EntityData) app
				.getContainerData(WindowType.DeliveryAddressCard.getValue());
		if (data != null) {
			Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
			try {
				_deliveryAddressId = (Integer) data.getValue(entity,
						"DeliveryAddressId");
				_customerId = (Integer) data.getValue(entity,
						"CustomerId");
				_deliveryAddress = DeliveryAddress.find(_deliveryAddressId);
				// A null or -1 customer id means the address is not tied to a stored customer, so
				// its address fields come from the container data instead.
				if(_customerId == null || _customerId == -1){
					_customerCountryCode = (String) data.getValue(entity, "CountryCode");
					_customerPostalCode = (String) data.getValue(entity, "PostalCode");
					_customerCity = (String) data.getValue(entity, "City");
					_customerStreet = (String) data.getValue(entity, "Street");
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		// Runs even when no data was found or loading failed, so the view is always built.
		preapareTabPages();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_isDataChanged) {
			// Both flags are reset before reloading so the next fillPage writes the header again
			// from fresh data.
			_isDataChanged = false;
			_isHeaderFilled = false;
			try {
				_deliveryAddress = DeliveryAddress.find(_deliveryAddressId);
				fillPage(getCurrentPage(), _deliveryAddress);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	private void fillPage(PageType pageType, DeliveryAddress deliveryAddress) throws Exception {
		LinearLayout layout = null;
		// The header is inflated once and reused on every fill.
		if (_deliveryAddressCardHeader == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_deliveryAddressCardHeader = layoutInflater.inflate(
					R.layout.delivery_address_card_header, null);
		}

		LinearLayout parent = (LinearLayout) _deliveryAddressCardHeader
				.getParent();
		// A view can have only one parent, and adding one that is still attached throws, so it is
		// detached first.
		if (parent != null) {
			parent.removeView(_deliveryAddressCardHeader);
		}
		switch (pageType) {
		case DETAIL_PAGE:
			layout = (LinearLayout) findViewById(R.id.deliveryAddressCardDetailLayout);
			// Index 0 puts the header above the attribute list; the enclosing ScrollView from the
			// detail page layout is then scrolled to the top.
			layout.addView(_deliveryAddressCardHeader, 0);
			((ScrollView) layout.getParent()).fullScroll(View.FOCUS_UP);
			break;

		default:
			break;
		}

		// The label joins country code, city and street, then the locum number if present: country
		// C, city T, street S and locum 5 give "C, T, S 5"; without a locum number the text is "C,
		// T, S".
		if (!_isHeaderFilled) {
			
			Label deliveryAddressNameLabel = (Label) findViewById(R.id.deliveryAddressNameLabel);
            if(deliveryAddress.getLocumNumber() != null) {
            	deliveryAddressNameLabel.setText(deliveryAddress.getCountryCode() + ", " +
            			 deliveryAddress.getCity() + ", " + deliveryAddress.getStreet() + " " + deliveryAddress.getLocumNumber());
            }
            else {
            	deliveryAddressNameLabel.setText(deliveryAddress.getCountryCode() + ", " +
            			 deliveryAddress.getCity() + ", " + deliveryAddress.getStreet());
            }
            deliveryAddressNameLabel.setTextSize(14.7f);
            deliveryAddressNameLabel.setTypeface(Typeface.BOLD);
			_isHeaderFilled = true;
		}

		switch (pageType) {
		case DETAIL_PAGE:
			// The attribute list is created and added to the layout only on the first fill; later
			// calls reuse it.
			if (_deliveryAddressAttributesList == null) {
				_deliveryAddressAttributesList = new AttributeList(this,
						BinaryService.getInstance());
				layout.addView(_deliveryAddressAttributesList);
			}
			if(_deliveryAddressAttributesList != null){
				// Wraps the address under the DeliveryAddress entity key so the attribute list can
				// read its values.
				EntityData entityData = new EntityData();
				entityData.addEntityElement(new Entity(EntityType.DeliveryAddress.getValue()), deliveryAddress);
				// First visit loads the list definition from the delivery-address repository
				// identity with its header hidden; later visits only refresh values.
				if (_pagesFilled.contains(pageType)) {					
					_deliveryAddressAttributesList.refresh(entityData);
				} else {					
					 _deliveryAddressAttributesList.showHeader(false);
					_deliveryAddressAttributesList.fillList(
							new RepositoryIdentity(RepositoryType.DataCustomerCardDeliveryAddress
									.getValue()),
							1,
							entityData,
							true);
				}
			}
			break;
		default:
			break;
		}

		// Records the page once, so a later fill takes the refresh branch.
		if (!_pagesFilled.contains(pageType)) {
			_pagesFilled.add(pageType);
		}
	}


	/**
	 * Sets the tab as the content view with its tab strip hidden and adds one page whose
	 * ScrollView layout holds the detail layout fillPage looks up.
	 */
	private void preapareTabPages() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_tab = new Tab(this);
		_tab.addOnSelectedChanged(_selectedChanged);
		_tab.setTabsStyle(TabsStyle.Hidden);
		setContentView(_tab);

		TabPage detailsPage = new TabPage(this);
		detailsPage.setTitle(getResources().getString(
				R.string.DeliveryAdress));
		detailsPage.setIndicator(getResources().getString(R.string.Details));
		ScrollView details = (ScrollView) layoutInflater.inflate(
				R.layout.delivery_address_card_detail_page, null);
		details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		detailsPage.addView(details);
		// add pages
		try {
			_tab.addPage(PageDetailsName, detailsPage);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are added only when the base class allows the menu: edit needs the modify right
		// and delete needs the delete right. If a check throws, the error is reported and the menu
		// is still shown.
		boolean result = super.onPrepareOptionsMenu(menu);
		if (result) {
			try {
				AccessDefinitionRepository accessRepository = new AccessDefinitionRepository(
						null);
				if (accessRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KModyfikacja, null, null)){
					menu.add(
							1,
							MenuDeliveryAddressEdit,
							Menu.NONE,
							getResources().getString(R.string.Edit)).setIcon(
							ResourcesCompat.getDrawable(getResources(),
									R.drawable.ico_edit, null));
				}
				if (accessRepository.CheckAccessDefinition(
						AccessCode.KAdresyDostaw, AccessRange.KUsuwanie, null, null)) {
					menu.add(1, MenuDeliveryAddressDelete, Menu.NONE,
							getResources().getString(R.string.Delete))
							.setIcon(ResourcesCompat.getDrawable(
									getResources(), R.drawable.ico_delete,
									null));
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Edit and delete return true, other ids go to the base class, and any exception is
		// reported and returns false.
		boolean result;
		try {
			result = true;
			switch (item.getItemId()) {
			case MenuDeliveryAddressEdit:
				editDeliveryAddress();
				break;

			case MenuDeliveryAddressDelete:
				askForDelete();
				break;

			default:
				result = super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
			result = false;
		}
		return result;
	}
	
	private void editDeliveryAddress() throws Exception {
		AccessDefinitionRepository accessRepository = new AccessDefinitionRepository(
				null);
		StringBuffer reason = new StringBuffer();
		// The right is checked again here so the denial reason filled into the buffer can be shown
		// as a toast.
		if (accessRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw,
				AccessRange.KModyfikacja, null, reason)) {
			EntityData entityData = new EntityData();
			Entity deliveryAddressEntity = new Entity(
					EntityType.DeliveryAddress.getValue());
			entityData.setValue(deliveryAddressEntity,
					"DeliveryAddressId", _deliveryAddressId);
			entityData.setValue(deliveryAddressEntity,
					"CustomerId", _customerId);
			// Same fallback as onCreate: the address fields are passed only when there is no
			// stored customer.
			if(_customerId == null || _customerId == -1){
				entityData.setValue(deliveryAddressEntity, "CountryCode", _customerCountryCode);
				entityData.setValue(deliveryAddressEntity, "PostalCode", _customerPostalCode);
				entityData.setValue(deliveryAddressEntity, "City", _customerCity);
				entityData.setValue(deliveryAddressEntity, "Street", _customerStreet);
				
			}

			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			app.addContainerData(WindowType.DeliveryAddressEdit.getValue(),
					entityData);

			app.startActivity(WindowType.DeliveryAddressEdit);
			// Set as soon as the edit window starts, so onResume reloads the address even if
			// nothing was saved.
			_isDataChanged = true;
		} else {
			showToast(reason.toString());
		}

	}

	private QuestionDialog _closeQuestionDialog = null;
	/**
	 * Confirmation handler for the delete question; it runs the deletion.
	 */
	private final OnClickListener _deleteDeliveryAddressYesClick = new OnClickListener() {

		@Override
		public boolean onClick(View v) {
			deleteDeliveryAddress();
			return true;
		}
	};
	
	/**
	 * Marks the loaded entity as deleted and saves it through the repository; the card closes only
	 * after the save succeeds, and on an exception it stays open.
	 */
	private void deleteDeliveryAddress() {
		try {
			DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
			_deliveryAddress.setState(EntityState.Deleted);
			deliveryAddressRepository.modify(_deliveryAddress);
			finish();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void askForDelete() throws Exception {
		DocumentRepository documentRepository = new DocumentRepository(null);
		
		// Deletion is refused with a long toast when any document references this address id.
		if(documentRepository.existsDeliveryAddressForDocument(_deliveryAddressId)){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.CannotDeleteDeliveryAddressText), Toast.LENGTH_LONG).show();
		}else{
			// The question dialog is created on first use and reused; no handler is given for the
			// negative answer.
			if(_closeQuestionDialog == null)
				_closeQuestionDialog = new QuestionDialog();
			_closeQuestionDialog.showDialog(this,
					getResources().getString(R.string.adressDel1),
					getResources().getString(R.string.adressDel2),
					_deleteDeliveryAddressYesClick, null);			
		}
	}
	
	/**
	 * Only the detail page exists, so any other selection yields null.
	 */
	private PageType getCurrentPage() {
		if (_tab.isTabSelected(PageDetailsName)) {
			return PageType.DETAIL_PAGE;

		} 
		return null;
	}

	enum PageType {DETAIL_PAGE};

}
