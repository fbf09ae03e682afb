/*
 * Shows one document-detail attribute as a header with its name above an input view chosen by the
 * attribute's type. Each constructor first builds the layout, either a gray Header or a white
 * HeaderAttrDoc. It then creates the input view through AttributeControlFactory with the shared
 * attribute service, and only afterwards writes the name into the header. A dictionary id above
 * zero turns any type into a choice box. A text attribute with a non-empty value list becomes a
 * combo box of those values.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.HeaderAttrDoc;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;

public class DocumentDetailAttributeControl extends Panel {
    /**
     * Passed to every factory created here, so each input view works on the same attribute.
     */
    private DocumentDetailAttributeService _attrService = null;
    private Header _sectionHeader = null;

    /**
     * True only through the three-argument constructor; only the text view factory receives it.
     */
    private boolean _isDocument = false;

    /**
     * The gray header truncates long names with an ellipsis at the end. initialize must run before
     * initializeAttributeHeader, because the header is created there.
     */
    public DocumentDetailAttributeControl(Context context, DocumentDetailAttributeService attrService) throws Exception {
        super(context);

        _attrService = attrService;

        initialize(context);
        initializeAttributeHeader(attrService.getAttribute());
    }

    /**
     * Choosing this constructor alone switches to the document header layout and marks text views
     * as document ones.
     */
    public DocumentDetailAttributeControl(Context context, DocumentDetailAttributeService attrService, boolean isDocInformation) throws Exception {
        super(context);

        _attrService = attrService;
        _isDocument = true;

        initializeDoc(context);
        initializeAttributeHeader(attrService.getAttribute());
    }



    private Panel initializeMainPanel(Context context){
        Panel mainPanel = new Panel(context);
        mainPanel.setOrientation(VERTICAL);
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return mainPanel;
    }

    /**
     * Requires _sectionHeader to exist already. The name gets a normal-style span; a required
     * attribute, where getRequired() equals 1, also gets a space and a red, size-12 superscript
     * asterisk.
     */
    public void initializeAttributeHeader(Attribute attribute) throws Exception {
        boolean required = attribute.getRequired().compareTo(1) == 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString ss = new SpannableString(attribute.getName());
        ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), 0);
        ssb.append(ss);
        if (required) {
            SpannableString ssb2 = SpannableTextUtils.createFormatedText("*", Color.RED,
                    12, null);
            SpannableTextUtils.setupSuperscript(ssb2);
            ssb.append(' ').append(ssb2);
        }

        _sectionHeader.setTextValue(ssb);
    }

    private void initialize(Context context) throws Exception {
        Panel mainPanel = initializeMainPanel(context);
        _sectionHeader = new Header(context, false);
        _sectionHeader.setStyle(BackgroundStyle.WaproGray);
        _sectionHeader.setEllipsize(TextUtils.TruncateAt.END);

        mainPanel.addView(_sectionHeader);
        createAttributeControl(mainPanel);

        addView(mainPanel);
    }

    private void initializeDoc(Context context) throws Exception {
        Panel mainPanel = initializeMainPanel(context);
        _sectionHeader = new HeaderAttrDoc(context, false);
        _sectionHeader.setStyle(BackgroundStyle.WaproWhite);

        mainPanel.addView(_sectionHeader);
        createAttributeControl(mainPanel);

        addView(mainPanel);
    }



    /**
     * Puts the input view in its own vertical panel beneath the header.
     */
    private void createAttributeControl(Panel mainPanel) throws Exception {
        Panel panel = new Panel(getContext());
        panel.setOrientation(VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        addAttributeControl(panel);

        mainPanel.addView(panel);
    }

    private void addAttributeControl(Panel panel) throws Exception {
        View view = null;

        AttributeType typeToCheck = AttributeType.getType(_attrService.getAttribute().getAttributeTypeId());
        // A dictionary id of "5" forces Choice whatever the stored type; "0" or a null id keeps
        // the stored type.
        AttributeType atributeType = _attrService.getAttribute().getDictId() != null && Integer.parseInt(_attrService.getAttribute().getDictId()) > 0
                ? AttributeType.Choice : typeToCheck;

        switch (atributeType) {
            case Text:
                // A non-empty value list turns a text attribute into a combo box of those values;
                // otherwise it is a plain text field.
                if( _attrService.getAttribute().getListValues() != null && !Objects.equals(_attrService.getAttribute().getListValues(), ""))
                    view = initializeComboBoxControl(_attrService.getAttribute().getListValues());
                else
                     view = initializeTextControl();
                break;
            case Integer:
                view = initializeNumericControl();
                break;
            case Real:
                view = initializeRealControl();
                break;
            case Choice:
                view = initializeComboBoxControl();
                break;
            case Date:
                view = initializeDateControl();
                break;
            case YesNo:
                view = initializeYesNoControl();
                break;
            // Hyperlinks are edited as plain text.
            case Hyperlink:
                view = initializeTextControl();
                break;
            // Unrecognized types add no input view, leaving only the header.
            default :
                break;
        }

        if (view != null) {
            panel.addView(view);
        }
    }

    /**
     * Each helper builds a new factory on the shared service; only the text helper also passes the
     * document flag.
     */
    private View initializeDateControl() throws Exception {
        AttributeControlFactory attributeControlFactory = new AttributeControlFactory(getContext(), _attrService);
        return attributeControlFactory.createDateView();
    }

    private View initializeYesNoControl() throws Exception {
        AttributeControlFactory attributeControlFactory = new AttributeControlFactory(getContext(), _attrService);
        return attributeControlFactory.createYesNoView();
    }

    private View initializeComboBoxControl() throws Exception {
        AttributeControlFactory attributeControlFactory = new AttributeControlFactory(getContext(), _attrService);
        return attributeControlFactory.createComboBoxView();
    }

    private View initializeComboBoxControl(String listValues) throws Exception {
        AttributeControlFactory attributeControlFactory = new AttributeControlFactory(getContext(), _attrService);
        return attributeControlFactory.createComboBoxView(listValues);
    }

    private View initializeTextControl() throws Exception {
        AttributeControlFactory docAct = new AttributeControlFactory(getContext(), _attrService);
        docAct.setIsDocument(_isDocument);

        return docAct.createTextView();
    }

    private View initializeNumericControl() throws Exception {
        AttributeControlFactory attributeControlFactory = new AttributeControlFactory(getContext(), _attrService);
        return attributeControlFactory.createIntegerView();
    }

    private View initializeRealControl() throws Exception {
        AttributeControlFactory attributeControlFactory = new AttributeControlFactory(getContext(), _attrService);
        return attributeControlFactory.createRealView();
    }
}
