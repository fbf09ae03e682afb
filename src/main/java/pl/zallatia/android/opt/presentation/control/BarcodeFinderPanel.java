/*
 * Shows a horizontal bar that lets the user step through the list items matching a scanned code. A
 * scan comes either from the scanner activity result or from a direct call. It may be cropped and
 * checked against hidden barcodes, and a QR code is reduced to its serial number. The result then
 * goes to the get-items listener, which fills the id list; the first id is marked through the
 * selected listener and the bar shows a position label such as "1/3". With exactly one match the
 * bar is hidden again. With none, a weight-code handler, a similar-codes dialog or a toast with a
 * beep follows. The up and down keys cycle the index with wraparound, and cancel hides the bar and
 * fires the close listener. setDocument and setDocumentDetailListComponent must be called before a
 * scan in picking mode, since the speech callback reads both.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BarcodeScanner.Util.QRCodeUtils;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Keyboard.OnKeyClickListener;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.Spacer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.BarcodeChooseListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BarcodeFinderPanel extends RowPanel {
    /**
     * Fills mItemsIdsList with the ids matching a scanned code; without it no scan ever finds
     * items and every scan takes the not-found path.
     */
    private BarcodeFinderGetItemsListener mGetItemsListener;
    private BarcodeFinderMarkItemListener mSelectedListener;
    private BarcodeFinderCloseListener mCloseListener;
    private BarcodeFinderOpenListener mOpenListener;
    private String mBarCodeScannerPattern;
    /**
     * Index into mItemsIdsList of the item being shown; -1 until a scan finds matches.
     */
    private int mCurrentItemIndex;
    /**
     * Number of matches from the last scan; drives wraparound and the position label.
     */
    private int mItemsSize;
    /**
     * Filled in place by the get-items listener; cleared before each scan and whenever a visible
     * bar is hidden.
     */
    private List<Integer> mItemsIdsList = new ArrayList<>();
    private pl.zallatia.android.opt.presentation.shared.OnScannedCode mScannedCode;
    private pl.zallatia.android.opt.presentation.shared.OnScannedCodeNotFound mScannedCodeNotFound;
    private Label mSelectedItemTextView;
    private Key mSelectedItemUpButton;
    private Key mSelectedItemDownButton;
    private ImageView mSelectedItemCancelButton;
    /**
     * Created anew for each picking scan; its init callback runs later and speaks the
     * confirmation.
     */
    private TextToSpeech _textToSpeech;
    /**
     * Set by the three-argument overload to suppress the similar-codes dialog and switch the
     * not-found message; reset to false at the end of every scan.
     */
    private boolean handledCode;

    AppConfigurationPref _appConfig;

    /**
     * 1 when the scanner activity reported picking mode, which turns on spoken confirmation; reset
     * to 0 after every scan.
     */
    private int _picking = 0;

    /**
     * Read only in picking mode, where its type chooses which phrase is spoken.
     */
    private Document _document;

    /**
     * Told the id of the first matched item when picking speech starts.
     */
    private DocumentDetailListComponent _documentDetailListComponent;


    public void setDocument(Document document) {
        _document = document;
    }

    public void setDocumentDetailListComponent(DocumentDetailListComponent documentDetailListComponent){
        _documentDetailListComponent = documentDetailListComponent;
    }


    /**
     * Sizes given in base pixels and scaled to the device by DisplayMeasure when the class loads.
     */
    private static final int SELECTED_ITEM_BUTTON_WIDTH = DisplayMeasure.getInstance().scalePixelLength(64);
    private static final int SELECTED_ITEM_BUTTON_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(32);
    private static final int SELECTED_ITEM_SPACER_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(32);
    private static final int SELECTED_ITEM_SPACER_WIDTH = DisplayMeasure.getInstance().scalePixelLength(40);
    private static final Integer SELECTED_TEXT_COLOR = Color.rgb(0, 0, 0);
    /**
     * Suffix shown after the position label.
     */
    private static final String FOUNDED_TEXT = "znalezionych";

    private static final int PANEL_PADDING = DisplayMeasure.getInstance().scalePixelLength(6);
    private static final int SPACER_WIDTH = DisplayMeasure.getInstance().scalePixelLength(2);
    private static final int BOTTOM_PANEL_BACKGROUND = Color.WHITE;
    private static final int PANEL_BACKGROUND_COLOR = Color.WHITE;

    private static final String BARCODE_NOT_FOUND_MESSAGE = "Nie znaleziono elementu o zeskanowanym kodzie.";
    private static final String QR_CODE_PATTERN_MISSING_ERROR_MESSAGE = "Nie ustawiono wzoru dla kodów QR.";
    /**
     * Field name looked up through the QR pattern to extract the serial number.
     */
    private static final String SERIAL_NUMBER_TAG = "SerialNumber";

    private Context mContext;

    /**
     * Builds the bar hidden right away; listeners and the QR pattern are attached afterwards
     * through the setters.
     */
    public BarcodeFinderPanel(Context context) {
        super(context);

        handledCode = false;


        this.mContext = context;
        initialize();
    }

    /**
     * Must be non-empty before any QR scan, or getSerialNumberFromQRCode throws.
     */
    public void setBarCodeScannerPattern(String barCodeScannerPattern) {
        mBarCodeScannerPattern = barCodeScannerPattern;
    }

    public void setOnScannedCode(pl.zallatia.android.opt.presentation.shared.OnScannedCode onScannedCode) {
        this.mScannedCode = onScannedCode;
    }

    public void setScannedCodeNotFound(pl.zallatia.android.opt.presentation.shared.OnScannedCodeNotFound onScannedCodeNotFound) {
        this.mScannedCodeNotFound = onScannedCodeNotFound;
    }

    public void setSelectedListener(BarcodeFinderMarkItemListener selectedListener) {
        this.mSelectedListener = selectedListener;
    }

    public void setGetItemsListener(BarcodeFinderGetItemsListener getItemsListener) {
        this.mGetItemsListener = getItemsListener;
    }

    public void setCloseListener(BarcodeFinderCloseListener closeListener) {
        this.mCloseListener = closeListener;
    }

    public void setOpenListener(BarcodeFinderOpenListener openListener) {
        this.mOpenListener = openListener;
    }


    /**
     * Result code 1 carries the scanned id and the picking flag in the extras and is handled as a
     * normal scan; code 3 counts as canceled. The return value reports only cancellation, not
     * whether the scan matched anything. Other codes do nothing and return false.
     */
    public boolean handleBarcodeScannerClosed(int resultCode, Intent intent) throws Exception {
        boolean canceled = resultCode == 3;

        if (resultCode == 1) {
            Bundle extras = intent.getExtras();
            String barcodeId = extras.getString("BarcodeId");
            // Stored before the scan is handled so handleBarcodeScanned can see picking mode.
            _picking = extras.getInt("Picking");

            handleBarcodeScanned(false, barcodeId, null);
        }

        return canceled;
    }

    /**
     * Lets view code hide the bar without handling exceptions; failures go to the common exception
     * handler, and non-library ones are also logged.
     */
    public void hide() {
        try {
            hideSelectedItemPanel();
        } catch (LibraryException ex) {
            ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            Logger.logMessage(Logger.LogType.Error, "BarcodeFinderPanel" + "/" + "hide()... " + ex.getMessage());
            ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
        }
    }


    /**
     * The bar starts GONE and becomes visible only when a scan finds at least one item.
     */
    private void initializeView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(PANEL_PADDING, PANEL_PADDING, IndexPanel.IndexPanelWidth, PANEL_PADDING);
        setVisibility(GONE);
        setBackgroundColor(PANEL_BACKGROUND_COLOR);
        setClickable(true);

        setFirstLineColor(Color.WHITE);
        showSecondLine(false);

        // The up key steps backward and the down key steps forward; the key codes 1 and 0 are not
        // read by the listeners, which call handleSelectedItemChangedClicked directly.
        mSelectedItemUpButton = createSelectedItemButton(mContext, R.drawable.ico_step_up, 1, mSelectedItemUpButtonClicked);
        mSelectedItemDownButton = createSelectedItemButton(mContext, R.drawable.ico_step_down, 0, mSelectedItemDownButtonClicked);
        mSelectedItemTextView = createSelectedTextView(mContext);
        HorizontalSpacer spacer = createHorizontalSpacer(mContext);
        mSelectedItemCancelButton = createSelectedItemCancelButton(mContext);

        addView(mSelectedItemUpButton);
        addView(Spacer.getHSpacer(mContext, SPACER_WIDTH));
        addView(mSelectedItemDownButton);
        addView(mSelectedItemTextView);
        addView(spacer);
        addView(mSelectedItemCancelButton);
    }

    private void initialize() {
        initializeView();
        // -1 marks that nothing is selected yet.
        mCurrentItemIndex = -1;
    }

    /**
     * Stores handledCode on the field before delegating, because the main handler reads the field,
     * not a parameter. This path always passes false for returnFormatImediately.
     */
    public boolean handleBarcodeScanned(String scannedCode, BarcodeFormat barcodeFormat, boolean handledCode)
            throws Exception {

        this.handledCode = handledCode;

        return handleBarcodeScanned(false, scannedCode, barcodeFormat);
    }

    /**
     * Returns true whenever the get-items listener produced at least one id, including the
     * single-match case where the bar is hidden again at once.
     */
    public boolean handleBarcodeScanned(boolean returnFormatImediately, String scannedCode, BarcodeFormat barcodeFormat)
            throws Exception {
        boolean handled = false;

        // With parameter CropQrTo20 set to 1, a code longer than 20 characters keeps only its
        // first 20; a 25-character code becomes characters 0 to 19.
        if (ParameterManager.getInteger(ParameterType.CropQrTo20, 0) == 1 && scannedCode.length() > 20) {
            scannedCode = scannedCode.substring(0, 20);
        }

        // Marker used in place of codes that exist only as hidden barcodes
        String barcodeArchiveChanged = "b1a2r3codeEXISTS845";
        // dataModulOutput keeps the real code while scannedCode may be swapped for the marker, so
        // lookups use the real value and messages can still name it.
        BarcodeRepository barcodeRepo = new BarcodeRepository(null);

        String dataModulOutput = scannedCode;

        if (barcodeRepo.barcodeHided(scannedCode))
            scannedCode = barcodeArchiveChanged;

        // For QR codes the serial number is used for lookups; other formats, and a null format,
        // use the raw code.
        if (barcodeFormat != null && barcodeFormat.equals(BarcodeFormat.QR_CODE)) {
            dataModulOutput = getSerialNumberFromQRCode(scannedCode);
        }

        // The scanned-code listener hears the code before any items are looked up.
        if (mScannedCode != null) {
            mScannedCode.scannedCode(dataModulOutput);
        }

        // Clears the previous scan's results so stale ids are never shown or selected.
        mCurrentItemIndex = -1;
        if (mItemsIdsList != null) {
            mItemsIdsList.clear();
        }

        if (mGetItemsListener != null) {
            mGetItemsListener.getItems(dataModulOutput, mItemsIdsList);
        }

        mItemsSize = mItemsIdsList == null ? 0 : mItemsIdsList.size();

        // Any match shows the bar, notifies the open listener and marks the first id with true.
        if (mItemsSize > 0) {
            mCurrentItemIndex = 0;
            handled = true;

            setVisibility(VISIBLE);

            if (mOpenListener != null) {
                mOpenListener.onOpen();
            }

            // Holds only the first selected id, for the asynchronous speech callback below.
            List<Integer> listOfId = new ArrayList<>();

            if (mSelectedListener != null && mItemsIdsList != null) {
                int selItemId = mItemsIdsList.get(mCurrentItemIndex);
                listOfId.add(selItemId);
                mSelectedListener.userSelectOption(selItemId, true, dataModulOutput);
            }
            updateSelectedItemText();

            // The callback fires after the speech engine initializes; only on success does it move
            // the detail list to the matched item and speak a phrase, appended to the speech
            // queue.
            if (_picking == 1) {
                _textToSpeech = new TextToSpeech(getContext(), status -> {
                    if (status == TextToSpeech.SUCCESS) {

                        int id = listOfId.get(mCurrentItemIndex);
                        _documentDetailListComponent.setCurrentPosition(id);

                        _textToSpeech.setLanguage(new Locale("pl", "PL"));
                        _textToSpeech.setSpeechRate(1.0f);

                        String readText;

                        // Documents of any type other than REM hear ApprovedPicked; REM documents
                        // hear NumberEntered.
                        if (_document.getType() != DocumentType.REM.getValue())
                            readText = getResources().getString(R.string.ApprovedPicked);
                        else
                            readText = getResources().getString(R.string.NumberEntered);

                        _textToSpeech.speak(readText, TextToSpeech.QUEUE_ADD, null, null);
                    }
                });
            }
        }

        // One match needs no navigation, so the bar just shown is hidden again. This fires the
        // close listener and clears the ids, while the selection already sent to the listener
        // stays.
        if (mItemsSize == 1) {
            hide();
        } else if (mItemsSize == 0) {
            _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

            List<Barcode> alikeBarcodes = null;

            // A 13-character code starting with 2, such as 2123456789012, goes to the selected
            // listener as a weight code while the weight-barcodes preference is on (default true).
            // No similar-codes search or toast follows.
            if (scannedCode.length() == 13 && scannedCode.startsWith("2") && _appConfig.getValue("preferences_wagowe_barcodes", true))
                mSelectedListener.tryHandleWieghtCode(scannedCode);

            else {
                // Looks up stored barcodes similar to the scanned code, which may be the
                // hidden-code marker.
                pl.zallatia.android.opt.repository.BarcodeRepository barcRepo =
                        new pl.zallatia.android.opt.repository.BarcodeRepository(scannedCode);
                alikeBarcodes = barcRepo.getAlikeBarcodesList();


                // The dialog is offered only for a code not passed as handled, when at least one
                // similar barcode exists and the similar-codes preference is on (default false).
                if ((!handledCode) && (alikeBarcodes.size() > 0) && _appConfig.getValue("preferences_alike_barcodes", false)) {
                    QuestionDialog dialog = new QuestionDialog(getResources().getString(R.string.TAK),
                            getResources().getString(R.string.NIE));

                    String addedInfo = "Brak kodu kreskowego " + scannedCode
                            + " w bazie danych. \nWyświetlić listę podobnych kodów?";


                    // Carries the scanned code under the Barcode key to the choose listener, which
                    // also holds the dialog.
                    EntityData barcodeControlEntity = new EntityData();


                    BarcodeChooseListener barcodeListener = new BarcodeChooseListener(
                            mContext, barcodeControlEntity, dialog);

                    Entity entity = new Entity(EntityType.Barcode.getValue());
                    barcodeControlEntity.setValue(entity, "Barcode", scannedCode);

                    dialog.showDialog(mContext, "Kod kreskowy", addedInfo, barcodeListener, null);
                } else {

                    // returnFormatImediately selects its own message in both branches. Otherwise a
                    // handled code gets a message about the displayed data. An unhandled hidden
                    // code is named by its real value plus a suffix rather than by the marker.
                    String resStr = "";
                    if (handledCode) {
                        if(returnFormatImediately) {
                            resStr = "Brak dokumentu przypisanego do zeskanowanego kodu listu przewozowego";
                        } else {
                            resStr = "Brak kodu kreskowego " + scannedCode + " pasującego do wyświetlonych danych.";
                        }
                    } else {
                        if(returnFormatImediately) {
                            resStr = "Brak dokumentu przypisanego do zeskanowanego kodu listu przewozowego";
                        } else {
                            String btnName = scannedCode.equals(barcodeArchiveChanged) ? dataModulOutput + "(Usunięty)" : scannedCode;
                            resStr = "Brak kodu kreskowego " + btnName + " w bazie danych.";
                        }
                    }

                    Toast toast1 = Toast.makeText(mContext, resStr, Toast.LENGTH_LONG);
                    toast1.show();

                    // Sounds a 400 ms beep on the notification stream at volume 100 alongside the
                    // toast.
                    ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP2, 400);
                }
            }
        }

        // Both one-scan flags are reset on every path, so the next scan starts unhandled and
        // outside picking mode.
        this.handledCode = false;
        this._picking = 0;

        return handled;
    }

    /**
     * Cycles with wraparound: with 3 items, next from index 2 goes to 0 and previous from 0 goes
     * to 2. The listener gets the new id and the direction, then the label is refreshed.
     */
    protected void handleSelectedItemChangedClicked(boolean next) throws Exception {
        if (next) {
            if (mCurrentItemIndex < (mItemsSize - 1)) {
                mCurrentItemIndex++;
            } else {
                mCurrentItemIndex = 0;
            }
        } else {
            if (mCurrentItemIndex > 0) {
                mCurrentItemIndex--;
            } else {
                mCurrentItemIndex = (mItemsSize - 1);
            }
        }

        if (mSelectedListener != null && mItemsIdsList != null && mCurrentItemIndex > -1) {
            int selItemId = mItemsIdsList.get(mCurrentItemIndex);
            mSelectedListener.handleSelectedItemChanged(selItemId, next);
        }

        updateSelectedItemText();
    }

    /**
     * Runs when the cancel icon is tapped.
     */
    protected void handleSelectedItemCancelClicked() throws LibraryException {
        hideSelectedItemPanel();
    }

    /**
     * Throws LibraryException when no pattern is set. A code that matches the pattern yields its
     * SerialNumber field; any other code is returned unchanged.
     */
    private String getSerialNumberFromQRCode(String qrCode) throws Exception {
        if (mBarCodeScannerPattern == null || mBarCodeScannerPattern.length() == 0) {
            throw new LibraryException(QR_CODE_PATTERN_MISSING_ERROR_MESSAGE);
        }
        if (QRCodeUtils.isCodeCorrect(qrCode, mBarCodeScannerPattern)) {
            return QRCodeUtils.getValueByTag(qrCode, mBarCodeScannerPattern, SERIAL_NUMBER_TAG);
        }
        return qrCode;
    }

    private void notifyCodeNotFound(String code) {
        Toast.makeText(mContext.getApplicationContext(), "NIEZNALEZIONO\n" + code, Toast.LENGTH_SHORT).show();
    }


    /**
     * Click callbacks cannot throw, so failures go to the common exception handler.
     */
    private View.OnClickListener mSelectedItemCancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                handleSelectedItemCancelClicked();
            } catch (Exception ex) {
                ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
            }
        }
    };

    private HorizontalSpacer createHorizontalSpacer(Context context) {
        HorizontalSpacer spacer = new HorizontalSpacer(context, Color.rgb(27, 51, 91), Color.rgb(0, 1, 4));

        // Width 2 is in raw pixels, unlike the scaled height.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(2, BarcodeFinderPanel.SELECTED_ITEM_SPACER_HEIGHT));

        return spacer;
    }

    private ImageView createSelectedItemCancelButton(Context context) {
        ImageView button = new ImageView(context);

        button.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        button.setLayoutParams(new LinearLayout.LayoutParams(BarcodeFinderPanel.SELECTED_ITEM_SPACER_WIDTH,
                BarcodeFinderPanel.SELECTED_ITEM_SPACER_HEIGHT));
        button.setImageResource(R.drawable.ico_cancel);
        button.setClickable(true);

        button.setOnClickListener(mSelectedItemCancelButtonClicked);

        return button;
    }

    private Label createSelectedTextView(Context context) {
        Label textView = new Label(context);

        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setPadding(PANEL_PADDING, 0, PANEL_PADDING, 0);

        textView.setTextSize(12f);
        textView.setTypeface(Typeface.BOLD);
        textView.setTextColor(SELECTED_TEXT_COLOR);

        return textView;
    }

    private Key createSelectedItemButton(Context context, int imageResource, int code, OnKeyClickListener onClick) {
        Key button = new Key(context, code, Key.KeyView.Image, Key.KeyType.Custom, Key.KeyBackgroundStyle.Seconary);

        button.setLayoutParams(new LinearLayout.LayoutParams(BarcodeFinderPanel.SELECTED_ITEM_BUTTON_WIDTH, BarcodeFinderPanel.SELECTED_ITEM_BUTTON_HEIGHT));
        button.setImage(imageResource);
        button.setOnKeyClickListener(onClick);

        return button;
    }

    /**
     * Shows the 1-based position; index 0 of 3 matches gives "1/3 znalezionych".
     */
    private void updateSelectedItemText() {
        int currentPos = mCurrentItemIndex + 1;
        int itemsSize = mItemsSize;

        mSelectedItemTextView.setText(String.valueOf(currentPos) + "/" +
                String.valueOf(itemsSize) + " " + FOUNDED_TEXT);
    }

    /**
     * Acts only while the bar is visible, so repeated hides fire onClose once. It clears the ids
     * but leaves mItemsSize and mCurrentItemIndex unchanged.
     */
    private void hideSelectedItemPanel() throws LibraryException {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);

            if (mCloseListener != null) {
                mCloseListener.onClose();
            }

            mItemsIdsList.clear();
        }
    }

    /**
     * Up steps to the previous item, with wraparound to the last.
     */
    private OnKeyClickListener mSelectedItemUpButtonClicked = new OnKeyClickListener() {
        @Override
        public void keyClicked(int key) {
            try {
                handleSelectedItemChangedClicked(false);
            } catch (Exception ex) {
                ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Down steps to the next item, with wraparound to the first.
     */
    private OnKeyClickListener mSelectedItemDownButtonClicked = new OnKeyClickListener() {
        @Override
        public void keyClicked(int key) {
            try {
                handleSelectedItemChangedClicked(true);
            } catch (Exception ex) {
                ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
            }
        }
    };

}
