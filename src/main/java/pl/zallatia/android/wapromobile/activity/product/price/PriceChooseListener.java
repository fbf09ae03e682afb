package pl.zallatia.android.wapromobile.activity.product.price;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Otwiera listę cen (WindowType.PriceList) do wyboru ceny pozycji dokumentu; dane pozycji
 * (ProductWarehouse, DocumentDetail, WithPurchase, CurrConv, CurrSymbol) idą jako dane okna.
 * Wynik (extra "PriceIndex") wraca do onActivityResult wywołującego z kodem PriceChooseCode.
 */
public class PriceChooseListener implements View.OnClickListener {
    public static final int PriceChooseCode = 10002;
    private final Context context;
    private final EntityData contextData;

    public PriceChooseListener(Context context, EntityData contextData) {
        this.context = context;
        this.contextData = contextData;
    }

    @Override
    public void onClick(View v) {
        WaproMobileApplication application = (WaproMobileApplication) ((Activity) context).getApplication();
        application.addContainerData(WindowType.PriceList.getValue(), contextData);
        application.startActivityForResult(context, WindowType.PriceList, PriceChooseCode);
    }
}
