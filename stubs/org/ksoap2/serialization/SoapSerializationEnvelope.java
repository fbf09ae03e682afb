// Stand-in for ksoap2-android (not served; org.ksoap2.serialization.SoapSerializationEnvelope):
// writes a SoapObject as the body and reads the response body back into SoapObjects (elements
// with children) and strings (text elements). A SOAP fault is raised as an IOException.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Properties without a namespace take their parent's, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object body = read(parser);
        // A Fault is thrown here as an IOException, unlike ksoap2, which parses it into a
        // SoapFault held in bodyIn and thrown later by getResponse.
        if ("Fault".equals(name) && env.equals(namespace)) {
            throw new IOException("SOAP Fault: " + body);
        }
        bodyIn = body instanceof SoapObject ? body : new SoapObject(namespace, name).addProperty(name, body);
    }

    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = null;
        boolean nil = false;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            nil |= "nil".equals(parser.getAttributeName(i)) && "true".equals(parser.getAttributeValue(i));
        }
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childNamespace = parser.getNamespace();
                String childName = parser.getName();
                object.addProperty(childNamespace, childName, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        // Text elements come back as String in this stub, where ksoap2 gives SoapPrimitive values.
        return object != null ? object : nil ? null : text.toString();
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut != null) {
            write(writer, (SoapObject) bodyOut, true);
        }
    }

    private void write(XmlSerializer writer, SoapObject object, boolean top) throws IOException {
        writer.startTag(object.namespace, object.name);
        if (top && encodingStyle != null) {
            writer.attribute(env, "encodingStyle", encodingStyle);
        }
        for (int i = 0; i < object.values.size(); i++) {
            Object value = object.values.get(i);
            if (value instanceof SoapObject) {
                write(writer, (SoapObject) value, false);
                continue;
            }
            String namespace = object.names.get(i)[0];
            if (namespace == null) {
                namespace = dotNet ? object.namespace : "";
            }
            String name = object.names.get(i)[1];
            // No xsi:type attribute is written for a value, unlike ksoap2, which adds one unless
            // implicitTypes is set.
            writer.startTag(namespace, name);
            if (value == null) {
                writer.attribute(xsi, "nil", "true");
            } else {
                writer.text(value.toString());
            }
            writer.endTag(namespace, name);
        }
        writer.endTag(object.namespace, object.name);
    }
}
