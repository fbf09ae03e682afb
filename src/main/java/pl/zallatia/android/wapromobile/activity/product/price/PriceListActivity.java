/*
 * Reads the window data stored under PriceList, and without it shows only a title label. With the
 * data, it builds a list from the DataProductCardPrice repository via CardActivityHelper and
 * refreshes it with that data. A tap returns the first selected row's PriceIndex as an int extra
 * with RESULT_OK. Leaving without a valid tap gives no RESULT_OK.
 */
package pl.zallatia.android.wapromobile.activity.product.price;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Ceny produktu (WindowType.PriceList). Z danymi okna od PriceChooseListener (pozycja dokumentu
 * z produktem w magazynie) jest to wybór ceny: lista cen produktu, a dotknięta cena wraca do
 * wywołującego jako extra "PriceIndex" (RESULT_OK). Bez danych okna nie ma czego pokazać.
 */
public class PriceListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Rodzaje cen");
		setDisplayHomeAsUpEnabled(true);
		// The data is read once here and passed to refresh below.
		EntityData contextData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.PriceList.getValue());
		if (contextData == null) {
			Label text = new Label(this);
			text.setText("Rodzaje cen");
			text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setContentView(text);
			return;
		}
		try {
			final MultiRowList priceList = CardActivityHelper.createListFromRepository(this, RepositoryType.DataProductCardPrice, "Wybierz cenę", true);
			// The callback's position is not used; the chosen row is taken from getSelectedItems
			// instead.
			priceList.setOnItemClicked(position -> {
				List<DataRow> selected = priceList.getSelectedItems();
				// A tap with no selection, or on a row without PriceIndex, does nothing and keeps
				// the window open.
				if (selected != null && !selected.isEmpty() && selected.get(0).getValueAsObject("PriceIndex") != null) {
					Intent result = new Intent();
					result.putExtra("PriceIndex", selected.get(0).getValueAsInt("PriceIndex"));
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			});
			// The list is set as content before refresh loads its rows with the window data.
			setContentView(priceList);
			priceList.refresh(contextData);
		} catch (Exception e) {
			// A failure while building or refreshing the list goes to ExceptionHandler, and no
			// result is set.
			ExceptionHandler.handleException(e);
		}
	}
}
