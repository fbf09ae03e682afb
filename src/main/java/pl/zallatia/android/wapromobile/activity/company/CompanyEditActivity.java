package pl.zallatia.android.wapromobile.activity.company;

import android.os.Bundle;
import android.view.ViewGroup;

import ZallaTia.Controls.Label;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Dane firmy (wersja Start).
 * Okno WindowType.CompanyEditActivity, które mapuje WaproMobileApplication.getIntent; otwierane z menu pulpitu i przy braku firmy w wersji Start (encja Company jeszcze nie istnieje).
 */
public class CompanyEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Dane firmy");
		setDisplayHomeAsUpEnabled(true);
		// Dane okna są jednorazowe (usuwane przy odczycie).
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.CompanyEditActivity.getValue());

		Label text = new Label(this);
		text.setText("Dane firmy");
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(text);
	}
}
