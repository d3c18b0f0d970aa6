/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The body's call element: the method in its namespace, with its properties in order. */
public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }
}
