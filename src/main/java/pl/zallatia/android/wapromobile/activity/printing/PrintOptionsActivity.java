/*
 * Picks a print-options object from the "DocumentType" intent extra, using Faktura when the extra
 * is absent. It builds a scrolling form with a copies field and six checkboxes filled from that
 * object. On OK, save sets the copy count and runs Validate. Only if that passes are the checkbox
 * values copied, Save called and RESULT_OK returned before the activity closes. Leaving by Back
 * skips Save.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsFinancialDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;

/**
 * Print options of one document kind (intent extra "DocumentType", a DocumentType value): number
 * of copies and what the printout shows. OK validates, saves them and returns RESULT_OK.
 */
public class PrintOptionsActivity extends BaseActivity
{
    private static final String TITLE = "Opcje wydruku";

    /**
     * The options object supplies the form's initial values and receives them again in save.
     */
    private PrintOptionsBase _options;
    private EditText _copies;
    private CheckBox _documentRemarks;
    private CheckBox _detailRemarks;
    private CheckBox _productName2;
    private CheckBox _useColors;
    private CheckBox _pauseAfterFormFeed;
    private CheckBox _printDeposit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setWindowTitle(TITLE);

        // With the extra missing, the Faktura default selects the trade-document options.
        _options = createOptions(getIntent().getIntExtra("DocumentType", DocumentType.Faktura.getValue()));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView copiesLabel = new TextView(this);
        copiesLabel.setText("Liczba egzemplarzy");
        panel.addView(copiesLabel);
        _copies = new EditText(this);
        // TYPE_CLASS_NUMBER brings up a digit keyboard.
        _copies.setInputType(InputType.TYPE_CLASS_NUMBER);
        _copies.setText(String.valueOf(_options.getNumOfCopies()));
        panel.addView(_copies);
        _documentRemarks = addCheckBox(panel, "Drukuj uwagi dokumentu", _options.isDocumentRemarks());
        _detailRemarks = addCheckBox(panel, "Drukuj uwagi pozycji", _options.isPrintDetailRemarks());
        _productName2 = addCheckBox(panel, "Drukuj drugą nazwę towaru", _options.isPrintProductName2());
        _useColors = addCheckBox(panel, "Kolory w wydruku PDF", _options.isUseColors());
        _pauseAfterFormFeed = addCheckBox(panel, "Przerwa po każdej stronie", _options.isPauseAfterFormFeed());
        _printDeposit = addCheckBox(panel, "Drukuj opakowania zwrotne", _options.isPrintDeposit());

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> save());
        panel.addView(ok);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);
        setContentView(scrollView);
    }

    /**
     * Maps document kinds to option classes: orders, offers, cash documents (Kp, Kw) and trade
     * documents each get their own class. Any kind not listed, for example a warehouse document,
     * falls to the default branch.
     */
    private PrintOptionsBase createOptions(int documentType)
    {
        switch (DocumentType.getType(documentType)) {
            case ZamowienieDost:
            case ZamowienieOdb:
                return new PrintOptionsOrderDoc(this);
            case Offer:
                return new PrintOptionsOfferDoc(this);
            case Kp:
            case Kw:
                return new PrintOptionsFinancialDoc(this);
            case Faktura:
            case Paragon:
            case ProformaInvoice:
                return new PrintOptionsTradeDoc(this);
            default:
                return new PrintOptionsWarehouseDoc(this);
        }
    }

    /**
     * Checkboxes are added to the panel in call order, so the form follows the order of the calls
     * in onCreate.
     */
    private CheckBox addCheckBox(LinearLayout panel, String text, boolean checked)
    {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        panel.addView(checkBox);
        return checkBox;
    }

    private void save()
    {
        int copies;
        try {
            // Surrounding spaces are trimmed, so "3 " gives 3. Empty or non-numeric text such as
            // "abc", or a number beyond int range, throws NumberFormatException and becomes 0.
            copies = Integer.parseInt(_copies.getText().toString().trim());
        } catch (NumberFormatException e) {
            copies = 0;
        }
        // The copy count is set before Validate, so validation sees the typed value together with
        // the checkbox values still held from before.
        _options.setNumOfCopies(copies);
        // A failed validation returns here and keeps the window open. The new copy count stays on
        // the object, but Save is not called.
        if (!_options.Validate())
            return;
        // Checkbox values are copied only after validation passes.
        _options.setDocumentRemarks(_documentRemarks.isChecked());
        _options.setPrintDetailRemarks(_detailRemarks.isChecked());
        _options.setPrintProductName2(_productName2.isChecked());
        _options.setUseColor(_useColors.isChecked());
        _options.setPauseAfterFormFeed(_pauseAfterFormFeed.isChecked());
        _options.setPrintDeposit(_printDeposit.isChecked());
        // Save runs before the result is set, so the caller gets RESULT_OK only after the options
        // were saved.
        _options.Save();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
