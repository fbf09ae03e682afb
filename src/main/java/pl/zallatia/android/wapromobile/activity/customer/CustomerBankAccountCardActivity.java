/*
 * Shows one customer bank account as a card: a header with the bank name and account number, above
 * an attribute list, with edit and delete in the options menu. onCreate reads AccountId and
 * CustomerId from the application's container data, loads the account and builds a single tab page
 * with hidden tab headers; tab selection fills that page through fillPage. Edit and delete both
 * pass through canDoAction. Edit hands the ids to the edit window and sets _isDataChanged, so
 * onResume reloads the account and repaints the card. Delete asks for confirmation, then marks the
 * account deleted, saves it and closes the card.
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

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;

public class CustomerBankAccountCardActivity extends BaseActivity {
    enum PageType {
        DETAIL_PAGE
    }

    private static final String CustomerBankAccountDeleteTitle = "Usuwanie rachunku";
    private static final String CustomerBankAccountDeleteMessage = "Czy chcesz usunąć wybrany rachunek bankowy?";
    private static final String MenuCustomerBankAccountEditLabel = "Edytuj";
    private static final String MenuCustomerBankAccountDeleteLabel = "Usuń";
    /**
     * Menu.FIRST is 1, so the edit and delete item ids are 301 and 302; onOptionsItemSelected
     * switches on these ids.
     */
    private static final int MenuCustomerBankAccountEdit = Menu.FIRST + 300;
    private static final int MenuCustomerBankAccountDelete = Menu.FIRST + 301;
    private final String PageDetailsName = "DETAIL";
    private Integer _accountId;
    private Integer _customerId;
    /**
     * Pages whose attribute list has already been filled once; fillPage uses this to choose
     * refresh over a full fillList on later visits.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private CustomerBankAccount _customerBankAccount = null;
    private Tab _tab = null;
    private View _customerBankAccountCardHeader = null;
    /**
     * While false, the next fillPage rewrites both header labels; onResume clears it after an edit
     * so changed bank data is shown.
     */
    private boolean _isHeaderFilled = false;
    /**
     * Set when the edit window is opened, then read and cleared in onResume, so the account is
     * reloaded only after a possible edit.
     */
    private boolean _isDataChanged = false;
    /**
     * Runs on each tab selection change; getCurrentPage gives null for any tab other than the
     * detail one, and that case is skipped.
     */
    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
        @Override
        public void selectedChanged() throws Exception {
            CustomerBankAccountCardActivity.PageType currentPage = getCurrentPage();

            if (currentPage != null)
                fillPage(currentPage, _customerBankAccount);
        }
    };
    /**
     * Yes handler of the delete confirmation; deleteCustomerBankAccount still checks delete rights
     * before changing anything.
     */
    private final OnClickListener _deleteCustomerBankAccountYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            deleteCustomerBankAccount();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The opener stores this data under this window's value; when it is absent, the ids and
        // the account stay null.
        EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomerBankAccountCard.getValue());
        if (entityData != null) {
            Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
            try {
                _accountId = (Integer) entityData.getValue(entity, "AccountId");
                _customerId = (Integer) entityData.getValue(entity, "CustomerId");

                _customerBankAccount = CustomerBankAccount.find(_accountId);
            } catch (final LibraryException ex) {
                ExceptionHandler.handleException(ex);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }

        preapareTabPages();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_isDataChanged) {
            _isDataChanged = false;
            _isHeaderFilled = false;

            try {
                // The account is reloaded because the edit window may have changed it; with
                // _isHeaderFilled reset, fillPage rewrites both labels and refreshes the already
                // filled attribute list.
                _customerBankAccount = CustomerBankAccount.find(_accountId);
                PageType currentPage = getCurrentPage();

                fillPage(currentPage, _customerBankAccount);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Shared by tab selection and onResume. The header view is inflated once and moved into the
     * detail layout. The labels are written only while _isHeaderFilled is false. The attribute
     * list is built fully the first time a page is shown and only refreshed afterwards.
     */
    private void fillPage(PageType pageType, CustomerBankAccount tempCustomerBankAccount) throws Exception {
        if (_customerBankAccountCardHeader == null)
            _customerBankAccountCardHeader = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customer_bank_account_card_header, null);

        // In Android a view can have only one parent, so the header is detached from any previous
        // parent before it is added again; without this, addView would throw.
        LinearLayout parent = (LinearLayout) _customerBankAccountCardHeader.getParent();
        if (parent != null)
            parent.removeView(_customerBankAccountCardHeader);

        if (pageType == PageType.DETAIL_PAGE) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.customerBankAccountCardDetailLayout);
            // Index 0 puts the header above the detail content; the enclosing ScrollView is then
            // scrolled back to its top.
            layout.addView(_customerBankAccountCardHeader, 0);
            ((ScrollView) layout.getParent()).fullScroll(View.FOCUS_UP);
        }

        if (_isHeaderFilled == false) {
            Label bankNameLabel = (Label) findViewById(R.id.customerBankAccountBankNameLabel);
            bankNameLabel.setText(tempCustomerBankAccount.getBankName());
            // 1.4 × 10.5 gives a text size of 14.7, which both header labels use.
            bankNameLabel.setTextSize(1.4f * 10.5f);
            bankNameLabel.setTypeface(Typeface.BOLD);

            Label accountNumberLabel = (Label) findViewById(R.id.customerBankAccountAccountNumberLabel);
            accountNumberLabel.setText(tempCustomerBankAccount.getAccountNumber());
            accountNumberLabel.setTextSize(1.4f * 10.5f);
            accountNumberLabel.setTypeface(Typeface.BOLD);
            _isHeaderFilled = true;
        }

        if (pageType == PageType.DETAIL_PAGE) {
            AttributeList attributeList = (AttributeList) findViewById(R.id.customerBankAccountCardDetailList);

            if (attributeList != null) {
                final EntityData entityData = new EntityData();
                final Entity accountEntity = new Entity(EntityType.CustomerBankAccount.getValue());

                // The account is wrapped in EntityData under the bank account entity, the form
                // that both fillList and refresh receive.
                entityData.addEntityElement(accountEntity, tempCustomerBankAccount);

                // Later visits only refresh the existing list. The first visit hides the list
                // header and fills the list from the DataCustomerCardBankAccount repository
                // identity.
                if (_pagesFilled.contains(pageType))
                    attributeList.refresh(entityData);
                else {
                    attributeList.showHeader(false);
                    attributeList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardBankAccount.getValue()), 1, entityData, true);
                }
            }
        }

        // The page is recorded only after filling, so an exception above leaves it unmarked and
        // the next visit tries the full fill again.
        if (!_pagesFilled.contains(pageType))
            _pagesFilled.add(pageType);
    }

    /**
     * Builds a Tab with hidden tab headers and makes it the activity's content view. Its single
     * page, named by PageDetailsName, wraps the inflated detail ScrollView at full width and
     * height.
     */
    private void preapareTabPages() {
        final LayoutInflater wInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _tab = new Tab(this);
        _tab.addOnSelectedChanged(_selectedChanged);
        _tab.setTabsStyle(TabsStyle.Hidden);
        setContentView(_tab);

        TabPage page = new TabPage(this);
        page.setTitle("Rachunek bankowy");
        page.setIndicator("Szczegóły");

        final ScrollView detailPage = (ScrollView) wInflater.inflate(R.layout.customer_bank_account_card_detail_page, null);
        detailPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        page.addView(detailPage);

        try {
            _tab.addPage(PageDetailsName, page);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The edit and delete items are added only when the base class allows the menu; true is
        // returned either way.
        if (super.onPrepareOptionsMenu(menu)) {
            menu.add(1, MenuCustomerBankAccountEdit, 0, MenuCustomerBankAccountEditLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));
            menu.add(1, MenuCustomerBankAccountDelete, 0, MenuCustomerBankAccountDeleteLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        try {
            switch (item.getItemId()) {
                case MenuCustomerBankAccountEdit:
                    editCustomerBankAccount();
                    result = true;
                    break;
                case MenuCustomerBankAccountDelete:
                    askForDelete();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            return false;
        }

        return result;
    }

    /**
     * Asks the access definition repository whether the given range is granted on the
     * KKontrahenciDaneHandlowe code. When it is refused, the text collected in accessMessage is
     * shown as a toast.
     */
    private boolean canDoAction(AccessRange accessRange) throws Exception {
        AccessDefinitionRepository accessDefinitionRepostiory = new AccessDefinitionRepository(null);
        StringBuffer accessMessage = new StringBuffer();

        if (accessDefinitionRepostiory.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, accessRange, null, accessMessage))
            return true;
        else {
            showToast(accessMessage.toString());
            return false;
        }
    }

    /**
     * Requires KModyfikacja; passes both ids to the edit window through container data keyed by
     * that window's value, the same way this card's onCreate reads them.
     */
    private void editCustomerBankAccount() {
        try {
            if (canDoAction(AccessRange.KModyfikacja)) {
                WaproMobileApplication application = (WaproMobileApplication) getApplication();

                EntityData containerData = new EntityData();
                Entity editKey = new Entity(EntityType.CustomerBankAccount.getValue());

                containerData.setValue(editKey, "AccountId", _accountId);
                containerData.setValue(editKey, "CustomerId", _customerId);

                application.addContainerData(WindowType.CustomerBankAccountEdit.getValue(), containerData);
                application.startActivity(WindowType.CustomerBankAccountEdit);
                // Set even when the edit is later cancelled, so onResume reloads the account on
                // return either way.
                _isDataChanged = true;
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void deleteCustomerBankAccount() {
        try {
            // Requires KUsuwanie. The account is not removed directly: it is marked Deleted and
            // handed to the repository's modify, and then the card is closed.
            if (canDoAction(AccessRange.KUsuwanie)) {
                CustomerBankAccountRepository customerBankAccountRepository = new CustomerBankAccountRepository(null);

                _customerBankAccount.setState(EntityState.Deleted);
                customerBankAccountRepository.modify(_customerBankAccount);

                finish();
            }
        } catch (final LibraryException ex) {
            ExceptionHandler.handleException(ex);
        } catch (final Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void askForDelete() throws Exception {
        QuestionDialog questionDialog = new QuestionDialog();
        // Only a Yes listener is supplied; the deletion itself runs in
        // _deleteCustomerBankAccountYesClick.
        questionDialog.showDialog(this, CustomerBankAccountDeleteTitle, CustomerBankAccountDeleteMessage, _deleteCustomerBankAccountYesClick, null);
    }

    /**
     * Returns DETAIL_PAGE only while the tab named PageDetailsName is selected, and null
     * otherwise; callers must handle null.
     */
    private PageType getCurrentPage() {
        return _tab.isTabSelected(PageDetailsName) ? PageType.DETAIL_PAGE : null;
    }
}
