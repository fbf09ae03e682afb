/*
 * A name and value list for a card. It is filled from a repository data source, and tapping a row
 * runs the action stored in that row. fillList attaches the source and loads it for the given
 * context data. The click listener reads ActionType and ActionValue from the row and passes them
 * to performAction. performAction either starts a system intent (dial, e-mail, web page) or stores
 * container data and opens the customer contact card. Errors during a tap go to ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.AttributeList.AttributeListView;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.AdapterView;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Lista atrybutów karty (nazwa - wartość) wypełniana z repozytorium danych. Dotknięcie wiersza
 * wykonuje jego akcję (ActionType/ActionValue): telefon, e-mail, strona www albo karta osoby
 * kontaktowej.
 */
public class AttributeList extends AttributeListView {
    private BinaryService _binaryService;

    public AttributeList(Context context) {
        // The cast picks the AttributeSet constructor, since a bare null would match both
        // two-argument constructors.
        this(context, (AttributeSet) null);
    }

    public AttributeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The card repositories (BaseListDbDataRepository) hold the value in the "Value" column.
        setValueMapping("Value");
        // Field initialisers run before this body, so _itemClickListener is already set when it is
        // passed here.
        setOnItemClickListener(_itemClickListener);
    }

    public AttributeList(Context context, BinaryService binaryService) {
        this(context, (AttributeSet) null);
        // Delegates first, so the value mapping and click listener are set up as in the other
        // constructors.
        _binaryService = binaryService;
    }

    /**
     * Podłącza źródło danych repozytorium i wczytuje je dla danych kontekstu; z autoHide lista bez
     * wierszy jest ukrywana.
     */
    public void fillList(RepositoryIdentity identity, int sourceId, EntityData contextData, boolean autoHide) throws Exception {
        // The auto-hide flag is set before the refresh, so an empty result hides the list straight
        // away.
        setAutoHidden(autoHide);
        setDataSource(new DataSource(identity, sourceId, new DataSourceProvider(), null, null));
        refresh(contextData);
    }

    public void fillList(RepositoryIdentity identity, int sourceId, EntityData contextData) throws Exception {
        // Without the flag, an empty list stays visible.
        fillList(identity, sourceId, contextData, false);
    }

    public void setTitle(String title) {
        setHeaderText(title);
    }

    private final AdapterView.OnItemClickListener _itemClickListener = (AdapterView<?> parent, android.view.View view, int position, long id) -> {
        try {
            Object item = parent.getItemAtPosition(position);
            // Items that are not DisplayItem objects, or that have no data row, do nothing.
            if (!(item instanceof DisplayItem) || ((DisplayItem) item).getDataRow() == null)
                return;
            DataRow row = ((DisplayItem) item).getDataRow();
            Integer actionType = row.getValueAsInt("ActionType");
            String actionValue = row.getValueAsString("ActionValue");
            // A missing action type or an empty action value means there is nothing to run.
            if (actionType == null || actionValue == null || actionValue.length() == 0)
                return;
            // Unknown codes become NoAction, which performAction ignores.
            performAction(AttributeListClickAction.getType(actionType), actionValue);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    };

    private void performAction(AttributeListClickAction action, String value) throws Exception {
        Context context = getContext();
        Intent intent = null;
        switch (action) {
            case Call:
                // The number is encoded into the tel: address, so spaces and symbols cannot break
                // it; the dialer opens without placing the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(value)));
                break;
            case SendEmail:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
                break;
            case ShowUrl:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value.startsWith("http://") || value.startsWith("https://") ? value : "http://" + value));
                break;
            case ShowUrlWithoutCheck:
                // The value is parsed as given, with no scheme added.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                break;
            case ShowContact:
                // Wartość: "CustomerId|ContactId".
                String[] ids = value.split("\\|");
                WaproMobileApplication application = (WaproMobileApplication) context.getApplicationContext();
                EntityData contactData = new EntityData();
                Entity contactEntity = new Entity(EntityType.CustomerContact.getValue());
                contactData.setValue(contactEntity, "CustomerId", Integer.valueOf(ids[0]));
                contactData.setValue(contactEntity, "ContactId", Integer.valueOf(ids[1]));
                // The ids are stored as the contact card window's container data before the window
                // starts; the return skips the intent step.
                application.addContainerData(WindowType.CustomerContactCard.getValue(), contactData);
                application.startActivity(WindowType.CustomerContactCard);
                return;
            // NoAction, and any other action, does nothing.
            default:
                return;
        }
        context.startActivity(intent);
    }
}
