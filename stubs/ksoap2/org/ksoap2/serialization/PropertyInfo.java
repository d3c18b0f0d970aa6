/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2.serialization;

import java.util.Vector;

/** Name, type and value of one property; a vector's items are described by elementType. */
public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class VECTOR_CLASS = Vector.class;

    public String name;
    public Object type;
    public Object value;
    public PropertyInfo elementType;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
