/*
 * Read-only screen that shows one string resource of library licence texts as black text inside a
 * scrolling view, with the title-bar up arrow enabled. The whole view tree is built in code, with
 * no layout file.
 */
package pl.zallatia.android.wapromobile.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ScrollView;

import ZallaTia.Controls.Label;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

/**
 * Licencje bibliotek użytych w aplikacji (tylko do odczytu), otwierane z okna "O programie".
 */
public class OtherLicenceActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle(getResources().getString(R.string.OtherLicencesTitle));
		setDisplayHomeAsUpEnabled(true);
		// Dane okna (HideButton) są jednorazowe; to okno nie ma przycisków.
		((WaproMobileApplication) getApplication()).getContainerData(WindowType.OtherLicence.getValue());

		// The label spans the full width and wraps its height, so long text grows downward inside
		// the ScrollView instead of being cut off.
		Label text = new Label(this);
		// Black is set explicitly, so the color does not depend on the theme's default text color.
		text.setTextColor(Color.BLACK);
		text.setText(getResources().getString(R.string.OtherLicencesText));
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A ScrollView takes one direct child, so the label is its only content.
		scrollView.addView(text);
		setContentView(scrollView);
	}
}
