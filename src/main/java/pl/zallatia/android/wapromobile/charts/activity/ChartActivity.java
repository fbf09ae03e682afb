/*
 * Shows a report's bar chart. It reads the container data stored for the Chart window, takes the
 * title and the item list from the Chart entity, and puts a ChartView inside a ScrollView so that
 * long lists scroll. With no data the chart stays empty and the title stays unset. A read error is
 * passed to ExceptionHandler, which leaves whatever was set before it.
 */
package pl.zallatia.android.wapromobile.charts.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;
import pl.zallatia.android.wapromobile.charts.controls.ChartView;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Wykres raportu (WindowType.Chart), otwierany z ReportDetailActivity z danymi okna
 * Title i ChartDetails (lista ChartDetailsItem; bez niej wykres jest pusty).
 */
public class ChartActivity extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);

		ChartView chartView = new ChartView(this);
		// This is null when no data was stored for the window.
		EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.Chart.getValue());
		if (containerData != null) {
			try {
				Entity chartEntity = new Entity(EntityType.Chart.getValue());
				Object title = containerData.getValue(chartEntity, "Title");
				if (title != null)
					setWindowTitle(title.toString());
				// Unchecked cast of the stored list. A missing list reaches setItems as null,
				// which it turns into an empty chart.
				chartView.setItems((List<ChartDetailsItem>) containerData.getValue(chartEntity, "ChartDetails"));
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		// WRAP_CONTENT lets the minimum height that ChartView sets from its item count decide how
		// far the ScrollView scrolls.
		chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(chartView);
		setContentView(scrollView);
	}
}
