/*
 * On each click, builds fresh window data for the customer list, holding the choose-mode flag and
 * the caller's optional context. It registers that data under the CustomersList window id and only
 * then starts the window for a result, so the data is already there when the new window starts. A
 * null contextData leaves out the ContextData value and passes only the flag.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Kliknięcie pola kontrahenta: otwiera listę kontrahentów w trybie wyboru, z danymi wywołującego
 * (np. DeleteProposal, CustomerTypeId) jako ContextData. Wybrany kontrahent wraca do
 * onActivityResult wywołującego z kodem CustomerChooseCode (extra "CustomerId" i "Name").
 */
public class CustomerChooseListener implements View.OnClickListener {
    /**
     * The caller checks this request code in onActivityResult, so it must not be the same as the
     * caller's other request codes.
     */
    public static final int CustomerChooseCode = 10001;
    private final Context context;
    private final EntityData contextData;

    public CustomerChooseListener(Context context, EntityData contextData) {
        this.context = context;
        this.contextData = contextData;
    }

    @Override
    public void onClick(View v) {
        EntityData containerData = new EntityData();
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        containerData.setValue(customerEntity, "ChooseCustomerMode", true);
        if (contextData != null)
            containerData.setValue(customerEntity, "ContextData", contextData);

        // The context passed to the constructor must be an Activity; any other Context makes this
        // cast throw ClassCastException.
        WaproMobileApplication application = (WaproMobileApplication) ((Activity) context).getApplication();
        application.addContainerData(WindowType.CustomersList.getValue(), containerData);
        application.startActivityForResult(context, WindowType.CustomersList, CustomerChooseCode);
    }
}
