/*
 * Validates one attribute value on a document line against the attribute's required flag and its
 * minimum and maximum limits, and keeps a user message for the last failure. Callers set the
 * attribute first, then either supply a value through setAttributeValue or create a blank one
 * through getAttributeValue, then call validate and read getMessage when it returns false. Checks
 * run in the order required, minimum, maximum, and the first failure ends the call. How a limit is
 * compared depends on the attribute type: text length, integer, real number or yyyy-MM-dd date.
 */
package pl.zallatia.android.opt.domain.model;

import ZallaTia.Common.Exception.ExceptionHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;

public class DocumentDetailAttributeService {
    private Attribute _attribute;
    private AttributeValue _attributeValue;
    private Integer _appCardId;
    private Integer _docDetailId;
    private String _message;

    /**
     * Polish message templates: the first %s receives the attribute name and the second receives
     * the limit as stored on the attribute.
     */
    private static final String infoMinString = "Minimalna d\u0142ugo\u015b\u0107 tekstu dla atrybutu '%s' to %s.";
    private static final String infoMaxString = "Maksymalna d\u0142ugo\u015b\u0107 tekstu dla atrybutu '%s' to %s.";
    private static final String infoMin = "Minimalna warto\u015b\u0107 dla atrybutu '%s' to %s.";
    private static final String infoMax = "Maksymalna warto\u015b\u0107 dla atrybutu '%s' to %s.";
    private static final String infoRequired = "Atrybut '%s' jest wymagany.";

    public DocumentDetailAttributeService(Integer appCardId, Integer docDetailId){
        // The message starts empty and is only overwritten on failure, so after a passing
        // validate, getMessage may still hold an earlier failure's text.
        _message = "";
        _attribute = null;
        _attributeValue = null;
        _appCardId = appCardId;
        _docDetailId = docDetailId;
    }

    public Attribute getAttribute() {
        return _attribute;
    }

    public void setAttribute(Attribute attribute) {
        _attribute = attribute;
    }

    public AttributeValue getAttributeValue() {
        if(_attributeValue == null){
            // Lazily creates a blank value bound to this card, document line and attribute id;
            // setAttribute must have been called first, or _attribute.getAttributeId() throws
            // NullPointerException.
            _attributeValue = new AttributeValue(_appCardId, _docDetailId, _attribute.getAttributeId(), null, null, null, null);
        }

        return _attributeValue;
    }

    public void setAttributeValue(AttributeValue attributeValue) throws CloneNotSupportedException
    {
        // Stores a fresh AttributeValue filled by copyValues from the argument, rather than the
        // argument itself.
        _attributeValue = new AttributeValue();
        _attributeValue.copyValues(attributeValue);
    }

    public boolean validate()
    {
        // Required means getRequired() equals 1. The check reads _attributeValue directly, so a
        // value never set and never fetched through getAttributeValue counts as missing, as do
        // null and "".
        if(_attribute.getRequired().compareTo(1) == 0)
            if(_attributeValue == null || (_attributeValue != null && (_attributeValue.getValue() == null || _attributeValue.getValue().equals(""))))
            {
                setMessage(String.format(infoRequired, _attribute.getName()));
                return false;
            }


        // Limits apply only when both the limit and a non-null value exist; a missing optional
        // value skips both limit blocks and passes.
        if(_attribute.getValueMin() != null && _attributeValue != null && _attributeValue.getValue() != null )
        {
            switch (AttributeType.getType(_attribute.getAttributeTypeId()))
            {
                case Text:
                    // A text minimum is a length: with valueMin "3", "ab" has length 2 and fails,
                    // while "abc" passes.
                    if(_attributeValue.getValue().length() < Integer.valueOf(_attribute.getValueMin())){
                        setMessage(String.format(infoMinString, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
                case Integer:
                    // Integer.valueOf and Double.valueOf throw NumberFormatException on a
                    // non-numeric value or limit; unlike date parse errors, that exception is not
                    // caught here and leaves validate.
                    if(Integer.valueOf(_attributeValue.getValue()) < Integer.valueOf(_attribute.getValueMin()))
                    {
                        setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
                case Real:
                    if(Double.valueOf(_attributeValue.getValue()) < Double.valueOf(_attribute.getValueMin()))
                    {
                        setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
                case Date:
                    try
                    {
                        DateFormat valueFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // before is strict, so a date equal to the minimum passes.
                        if(valueFormat.parse(_attributeValue.getValue()).before(valueFormat.parse(_attribute.getValueMin())))
                        {
                            setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                            return false;
                        }
                    }
                    catch (ParseException e)
                    {
                        // An unparseable date is reported and fails the check.
                        ExceptionHandler.handleException(e);
                        setMessage(String.format(infoMin, _attribute.getName(), _attribute.getValueMin()));
                        return false;
                    }
                    break;
                case Hyperlink:
                    // Hyperlink values get no minimum check, and the maximum block has no
                    // Hyperlink case, so they pass that too.
                    break;
            }
        }

        if(_attribute.getValueMax() != null && _attributeValue != null && _attributeValue.getValue() != null)
        {
            switch (AttributeType.getType(_attribute.getAttributeTypeId()))
            {
                case Text:
                    if(_attributeValue.getValue().length() > Integer.valueOf(_attribute.getValueMax())){
                        setMessage(String.format(infoMaxString, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
                case Integer:
                    if(Integer.valueOf(_attributeValue.getValue()) > Integer.valueOf(_attribute.getValueMax()))
                    {
                        setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
                case Real:
                    // Real limits compare as doubles: a maximum of "10.5" accepts "10.50", since
                    // equal is not greater, and rejects "10.51".
                    if(Double.valueOf(_attributeValue.getValue()) > Double.valueOf(_attribute.getValueMax()))
                    {
                        setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
                case Date:
                    try
                    {
                        DateFormat valueFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // after is strict, so a date equal to the maximum passes; a parse failure
                        // is handled as in the minimum block, but with the maximum message.
                        if(valueFormat.parse(_attributeValue.getValue()).after(valueFormat.parse(_attribute.getValueMax())))
                        {
                            setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                            return false;
                        }
                    }
                    catch (ParseException e)
                    {
                        ExceptionHandler.handleException(e);
                        setMessage(String.format(infoMax, _attribute.getName(), _attribute.getValueMax()));
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    private void setMessage(String message){
        _message = message;
    }

    public String getMessage() { return  _message;}

}
