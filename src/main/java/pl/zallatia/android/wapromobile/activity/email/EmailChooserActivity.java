package pl.zallatia.android.wapromobile.activity.email;

import android.os.Bundle;
import android.view.ViewGroup;

import ZallaTia.Controls.Label;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Wybór adresu e-mail.
 * Okno WindowType.EmailChooser, które mapuje WaproMobileApplication.getIntent; w obecnym kodzie żadne inne okno go nie otwiera.
 */
public class EmailChooserActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Wybór adresu e-mail");
		setDisplayHomeAsUpEnabled(true);
		// Dane okna są jednorazowe (usuwane przy odczycie).
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.EmailChooser.getValue());

		Label text = new Label(this);
		text.setText("Wybór adresu e-mail");
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(text);
	}
}
