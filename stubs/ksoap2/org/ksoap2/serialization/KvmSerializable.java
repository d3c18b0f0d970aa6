/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object written as one element per indexed property. */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
