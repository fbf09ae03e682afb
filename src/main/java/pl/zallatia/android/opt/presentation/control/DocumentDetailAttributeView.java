/*
 * Builds a vertical panel with one DocumentDetailAttributeControl per attribute defined for the
 * document's card type, each backed by a DocumentDetailAttributeService holding the attribute and
 * the detail's matching value. Values come from the detail first; only when it has none and has an
 * id are they read from the repository and stored back on the detail. The constructor performs
 * repository reads and passes on their exceptions. Callers read getAttributeServiceList after
 * editing to validate and save.
 */
package pl.zallatia.android.opt.presentation.control;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.Panel;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;

/**
 * Atrybuty pozycji dokumentu (karta atrybutów pozycji danego rodzaju dokumentu): dla każdego
 * atrybutu usługa walidacji z wartością pozycji i kontrolka edycji. Edycja pozycji waliduje
 * i zapisuje wartości z getAttributeServiceList.
 */
public class DocumentDetailAttributeView extends Panel {
    /**
     * One service per control, in the same order as the added views.
     */
    private final List<DocumentDetailAttributeService> _attributeServiceList = new ArrayList<>();

    public DocumentDetailAttributeView(Context context, AppCardIdentifier attributeType, DocumentDetail documentDetail) throws Exception {
        super(context);
        setOrientation(Panel.VERTICAL);
        // A null card type leaves the panel empty and the service list empty.
        if (attributeType == null)
            return;

        // A detail not yet saved has a null id, so its values are not loaded and every service
        // starts without a value.
        Integer detailId = documentDetail.getDocumentDetailId();
        List<AttributeValue> values = documentDetail.getDocAttributeValueList();
        if (values == null && detailId != null) {
            values = new AttributeValueRepository(null).getAttributeValueList(attributeType, detailId);
            // Storing the loaded values on the detail lets the next view of the same detail skip
            // the repository read.
            documentDetail.setDocAttributeValueList(values);
        }

        // Attributes are looked up by the card type's numeric value passed as text.
        List<Attribute> attributes = new AttributeRepository(null).getAttributeListForCardType(String.valueOf(attributeType.getValue()));
        for (Attribute attribute : attributes) {
            DocumentDetailAttributeService service = new DocumentDetailAttributeService(attributeType.getValue(), detailId);
            service.setAttribute(attribute);
            if (values != null) {
                for (AttributeValue value : values) {
                    // The first value whose attribute id compares equal is used; an attribute with
                    // no matching value keeps a service without one.
                    if (value.getAttributeId().compareTo(attribute.getAttributeId()) == 0) {
                        service.setAttributeValue(value);
                        break;
                    }
                }
            }
            _attributeServiceList.add(service);

            DocumentDetailAttributeControl control = new DocumentDetailAttributeControl(context, service);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 10, 15, 0);
            addView(control, params);
        }
    }

    public List<DocumentDetailAttributeService> getAttributeServiceList() {
        // Returns the panel's own list, so changes made through it reach the services the controls
        // edit.
        return _attributeServiceList;
    }
}
