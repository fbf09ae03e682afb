package pl.zallatia.android.wapromobile.activity.product.price;

import android.os.Bundle;
import android.view.ViewGroup;

import ZallaTia.Controls.Label;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Lista rodzajów cen.
 * Okno WindowType.PriceList, które mapuje WaproMobileApplication.getIntent; w obecnym kodzie żadne inne okno go nie otwiera.
 */
public class PriceListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Rodzaje cen");
		setDisplayHomeAsUpEnabled(true);
		// Dane okna są jednorazowe (usuwane przy odczycie).
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.PriceList.getValue());

		Label text = new Label(this);
		text.setText("Rodzaje cen");
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(text);
	}
}
