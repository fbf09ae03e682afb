/*
 * Lists user messages newest first, sorted by MessageDate descending, in a MultiRowList backed by
 * the UserMessageList repository. onCreate takes optional Limit and Status filters from the
 * container data under the UserMessages key, or builds a filter holding only the default limit.
 * Clicking a row passes its MessageId to the message card screen through container data and flags
 * the list as changed. On return, onResume then reloads the list with the current filters.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class UserMessageListActivity extends BaseListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowTitle(getResources().getString(R.string.UserMessageListTitle));
		
		WaproMobileApplication application = (WaproMobileApplication)getApplication();
				
		EntityData entityData = (EntityData)application.getContainerData(WindowType.UserMessages.getValue());
		
		// Values other than Integer are ignored and the defaults are kept; the incoming EntityData
		// is passed on unchanged as the first load's filter.
		if (entityData != null)
		{
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			try
			{	Object o = entityData.getValue(entity, "Limit");
				if (o != null && o instanceof Integer)
					_limit = (Integer)o;
				
				o = entityData.getValue(entity, "Status");
				if (o != null && o instanceof Integer)
					_status = (Integer)o;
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
		else
		{
			// Without container data only Limit is set here, so the first load carries no Status
			// value.
			entityData = new EntityData();			
			entityData.setValue(new Entity(EntityType.UserMessage.getValue()), "Limit", _limit);
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View contentViewLayout = inflater.inflate(R.layout.user_messages_list, null);
		setContentView(contentViewLayout);
		_listView = (MultiRowList) findViewById(R.id.userMessagesListView);
		
		_listView.setTitle(getResources().getString(R.string.UserMessageListTitle));		
		
		ColumnsDataFactory factory = new ColumnsDataFactory();
		factory.createColumnsData(RepositoryType.UserMessageList);
		factory.setSort("MessageDate", SortDirection.Descending);
		ColumnsData columnsData = factory.getColumnsData();
		_listView.setOnItemClicked(_onItemClicked);
		initializeList(new RepositoryIdentity(RepositoryType.UserMessageList.getValue()), 1, columnsData, entityData);
		
		// Applies the same descending MessageDate order to the list itself.
		sort("MessageDate", SortDirection.Descending);
	}
	
	/**
	 * Row cap used when the caller gives none; _status stays null until a caller supplies one, and
	 * filterList sends it as it is.
	 */
	private Integer _limit = 10000;
	private Integer _status = null;
	/**
	 * Set when a message card is opened; onResume clears it and reloads the list once.
	 */
	private boolean _isDataChanged;
	
	/**
	 * The click index is ignored; showUserMessage reads the list's current selection instead.
	 */
	private OnItemClicked _onItemClicked = new OnItemClicked() {
		
		@Override
		public void itemClicked(int index) throws Exception {
			showUserMessage();
		}
	};

	/**
	 * Rebuilds the filter from the fields instead of the original container data, then refreshes
	 * the rows and sorts them again.
	 */
	private void filterList() throws LibraryException, Exception {	
		EntityData entityData = new EntityData();
		Entity entity = new Entity(EntityType.UserMessage.getValue());
		entityData.setValue(entity, "Limit", _limit);
		entityData.setValue(entity, "Status", _status);		
		_listView.refresh(entityData);
		_listView.sort();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			if(_isDataChanged) {
				// The flag is cleared before reloading, so a failing reload is not retried on
				// every resume.
				_isDataChanged = false;
				filterList();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}		
	}	 
	
	/**
	 * Does nothing when no row is selected, and opens only the first selected row.
	 */
	private void showUserMessage() throws NumberFormatException, LibraryException {
		List<DataRow> selectedItemsList = _listView.getSelectedItems();
		if(selectedItemsList.size() > 0) {
			DataRow selectedItem = selectedItemsList.get(0);
			Integer messageId = selectedItem.getValueAsInt("MessageId");			
			
			WaproMobileApplication application = (WaproMobileApplication)getApplication();
			
			EntityData selectedData = new EntityData();
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			selectedData.setValue(entity, "MessageId", messageId);	
			// UserMessageCardActivity reads this EntityData back under the same UserMessageCard
			// key in its onCreate.
			application.addContainerData(WindowType.UserMessageCard.getValue(), selectedData);
			
			application.startActivity(WindowType.UserMessageCard);
			
			_isDataChanged = true;
		}
	}
	
}
