package pl.zallatia.android.wapromobile.activity.product.category;

import android.os.Bundle;
import android.view.ViewGroup;

import ZallaTia.Controls.Label;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Karta kategorii produktu.
 * Okno WindowType.ProductCategoryCardActivity, które mapuje WaproMobileApplication.getIntent; w obecnym kodzie żadne inne okno go nie otwiera.
 */
public class ProductCategoryCardActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Kategoria produktu");
		setDisplayHomeAsUpEnabled(true);
		// Dane okna są jednorazowe (usuwane przy odczycie).
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.ProductCategoryCardActivity.getValue());

		Label text = new Label(this);
		text.setText("Kategoria produktu");
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(text);
	}
}
