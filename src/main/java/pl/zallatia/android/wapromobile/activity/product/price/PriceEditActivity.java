package pl.zallatia.android.wapromobile.activity.product.price;

import android.os.Bundle;
import android.view.ViewGroup;

import ZallaTia.Controls.Label;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Edycja rodzaju ceny.
 * Okno WindowType.PriceEditActivity, które mapuje WaproMobileApplication.getIntent; w obecnym kodzie żadne inne okno go nie otwiera.
 */
public class PriceEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Edycja rodzaju ceny");
		setDisplayHomeAsUpEnabled(true);
		// Dane okna są jednorazowe (usuwane przy odczycie).
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.PriceEditActivity.getValue());

		Label text = new Label(this);
		text.setText("Edycja rodzaju ceny");
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(text);
	}
}
