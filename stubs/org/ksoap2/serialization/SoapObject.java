// Stand-in for ksoap2-android (not served; org.ksoap2.serialization.SoapObject): a named element
// with its properties in order, sent as a request or read from a response.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String[]> names = new ArrayList<String[]>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** A property with no namespace of its own (a .NET envelope writes it in this object's). */
    public SoapObject addProperty(String name, Object value) {
        return addProperty(null, name, value);
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        names.add(new String[] {namespace, name});
        values.add(value);
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.namespace, soapObject.name, soapObject);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** The text of the first property of that name; an unknown name is an error. */
    public String getPropertyAsString(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i)[1].equals(name)) {
                Object value = values.get(i);
                return value == null ? null : value.toString();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)[1]).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
