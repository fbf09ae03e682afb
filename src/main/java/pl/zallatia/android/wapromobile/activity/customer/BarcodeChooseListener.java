/*
 * Opens the barcode list in choose mode when the dialog's button is clicked. It packs a choose
 * flag, and the optional context data, into an EntityData keyed by the barcode entity, then closes
 * the dialog. It stores that data under the barcode-list window value and starts that window for a
 * result. The given context must be an Activity whose application is WaproMobileApplication,
 * because both casts depend on it.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class BarcodeChooseListener implements OnClickListener {
    /**
     * Request code passed to startActivityForResult, so the caller can recognise the result coming
     * back from the barcode list.
     */
    public static final int BarcodeChooseCode = 100001;
    private Context context;
    private EntityData contextData;
    private QuestionDialog dialog;

    public BarcodeChooseListener(Context context, EntityData contextData, QuestionDialog dialog) {
        this.context = context;
        this.contextData = contextData;
        this.dialog = dialog;
    }

    @Override
    public boolean onClick(View v) {
        EntityData containerData = new EntityData();

        Entity barcodeEntity = new Entity(EntityType.Barcode.getValue());
        containerData.setValue(barcodeEntity, "ChooseBarcodeMode", true);
        if (contextData != null)
            containerData.setValue(barcodeEntity, "ContextData", contextData);

        dialog.close();

        WaproMobileApplication application = (WaproMobileApplication) ((Activity) context).getApplication();
        application.addContainerData(WindowType.BarcodesList.getValue(), containerData);
        application.startActivityForResult(context, WindowType.BarcodesList, BarcodeChooseCode);
        return false;
    }
}
