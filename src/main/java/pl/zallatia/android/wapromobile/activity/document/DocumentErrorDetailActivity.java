/*
 * Shows one document error: a top bar with the position name above a scrollable panel holding two
 * captioned texts, the Name value and the Description value. onCreate reads the three strings from
 * the container data stored for the DocumentErrorDetail window under the DocumentDetail entity,
 * then prepareView builds the layout. DocumentErrorListActivity stores these values before
 * starting this window.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class DocumentErrorDetailActivity extends BaseActivity {
    private final String title = "Wykaz błędów - Szczegóły";
    private final String _labelName = "Opis błędu:";
    private final String _labelDescription = "Uwagi:";
    /**
     * Padding scaled from 9 through DisplayMeasure, shared by the labels and the top bar.
     */
    private final int padding = DisplayMeasure.getInstance().scalePixelLength(9);
    private static final int BackgroundColor = Color.rgb(242, 243, 244);
    /**
     * Empty until onCreate reads them from the container.
     */
    private String _posName = "";
    private String _name = "";
    private String _description = "";
    /**
     * View id given to the top bar; the text panel's RelativeLayout rule refers to it to sit below
     * the bar.
     */
    private int _BUTTONS_ID = 101;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setWindowTitle(title);
        setDisplayHomeAsUpEnabled(true);

        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        EntityData paramData = (EntityData) application.getContainerData(WindowType.DocumentErrorDetail.getValue());
        // Without container data nothing is read and no content view is set.
        if (paramData != null) {
            Entity detailEntity = new Entity(EntityType.DocumentDetail.getValue());
            try {
                _posName = (String) paramData.getValue(detailEntity, "PositionName");
                _name = (String) paramData.getValue(detailEntity, "Name");
                _description = (String) paramData.getValue(detailEntity, "Description");
                prepareView();
            } catch (LibraryException libEx) {
                ExceptionHandler.handleException(libEx);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Both panels go into one RelativeLayout, where the text panel's BELOW rule resolves against
     * the id that titlePanel gives the top bar.
     */
    private void prepareView() throws LibraryException {
        RelativeLayout mainPanel = new RelativeLayout(this);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainPanel.setLayoutParams(panelParams);
        mainPanel.setBackgroundColor(BackgroundColor);

        mainPanel.addView(titlePanel());
        mainPanel.addView(textPanel());

        setContentView(mainPanel);
    }

    private View textPanel() throws LibraryException {
        Panel textPanel = new Panel(this);
        textPanel.setOrientation(Panel.VERTICAL);
        ControlLayoutInfo controlLayoutInfo;
        // Raw pixel values, unlike the scaled padding used on the labels.
        textPanel.setPadding(3, 10, 3, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textPanel.setLayoutParams(params);

        // Two caption labels styled like list name columns, each followed by a black label with
        // its value.
        Label labelNazwa = new Label(this);
        Label labelOpisBledu = new Label(this);
        Label labelUwagi = new Label(this);
        Label labelUwagiText = new Label(this);

        labelNazwa.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
        labelNazwa.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
        labelNazwa.setTypeface(Typeface.BOLD);
        labelNazwa.setPadding(padding, padding, padding, padding);
        labelNazwa.setText(_labelName);

        // The extra 30 pixels at the bottom separate the first value from the second caption.
        labelOpisBledu.setPadding(padding, padding, padding, padding + 30);
        labelOpisBledu.setTextColor(Color.BLACK);
        labelOpisBledu.setText(_name);

        labelUwagi.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
        labelUwagi.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
        labelUwagi.setTypeface(Typeface.BOLD);
        labelUwagi.setPadding(padding, padding, padding, padding);
        labelUwagi.setText(_labelDescription);


        labelUwagiText.setPadding(padding, padding, padding, padding);
        labelUwagiText.setTextColor(Color.BLACK);
        labelUwagiText.setText(_description);

        // Each label gets its own ControlLayoutInfo with a rising first argument, 0 to 3, in the
        // order the labels are added.
        controlLayoutInfo = new ControlLayoutInfo(0, null);
        textPanel.addControl(labelNazwa, controlLayoutInfo);

        controlLayoutInfo = new ControlLayoutInfo(1, null);
        textPanel.addControl(labelOpisBledu, controlLayoutInfo);

        controlLayoutInfo = new ControlLayoutInfo(2, null);

        textPanel.addControl(labelUwagi, controlLayoutInfo);


        controlLayoutInfo = new ControlLayoutInfo(3, null);
        textPanel.addControl(labelUwagiText, controlLayoutInfo);

        // The panel is wrapped in a ScrollView so long texts can scroll, then in a LinearLayout
        // that carries the BELOW rule.
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.addView(textPanel);

        LinearLayout layout = new LinearLayout(this);
        RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsR.addRule(RelativeLayout.BELOW, _BUTTONS_ID);
        layout.setLayoutParams(paramsR);
        layout.setGravity(Gravity.FILL_VERTICAL);
        layout.addView(scrollView);
        return layout;
    }

    /**
     * Builds the top bar: an outer Panel with the id and padding, not focusable, holding a
     * horizontal Panel with a disabled bold gray label showing _posName.
     */
    private View titlePanel() throws LibraryException {
        LinearLayout buttonsPanel = new Panel(this);
        buttonsPanel.setGravity(Gravity.TOP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonsPanel.setLayoutParams(params);
        buttonsPanel.setPadding(padding, padding, padding, padding);
        buttonsPanel.setFocusable(false);
        buttonsPanel.setFocusableInTouchMode(false);
        buttonsPanel.setId(_BUTTONS_ID);

        Panel buttonsPanelS = new Panel(this);
        buttonsPanelS.setOrientation(Panel.HORIZONTAL);

        Label label = new Label(this);
        label.setText(_posName);
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        label.setEnabled(false);
        label.setTypeface(Typeface.BOLD);
        label.setTextColor(Color.GRAY);

        ControlLayoutInfo controlLayoutInfo = new ControlLayoutInfo(1, null);
        buttonsPanelS.addControl(label, controlLayoutInfo);
        buttonsPanel.addView(buttonsPanelS);
        return buttonsPanel;
    }

}
