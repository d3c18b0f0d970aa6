/*
 * Forms the request body: a client transaction id plus a vector of DatiRtSoapModel rows, exposed
 * to ksoap2 as two indexed properties. Index 1 describes its element type, so each row in the
 * vector is serialized as its own DatiRTModel element.
 */
package it.solvatia.rtextractor.classes.dashboard;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class DatiRtSoapModelComplex implements KvmSerializable {

    private String ClientTransactionId;
    private Vector<DatiRtSoapModel> DatiRtSoapArrayList;

    /**
     * The vector is kept by reference, so rows added to it later are included when the request is
     * serialized.
     */
    public DatiRtSoapModelComplex(String clientTransactionId, Vector<DatiRtSoapModel> datiRt) {
        ClientTransactionId = clientTransactionId;
        DatiRtSoapArrayList = datiRt;
    }


    @Override
    public void setProperty(int i, Object o) {

        switch (i){
            case 0:
                ClientTransactionId = o.toString();
                break;
            case 1:
                // Unchecked cast; a value that is not a Vector throws ClassCastException.
                DatiRtSoapArrayList = (Vector<DatiRtSoapModel>)o;
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {

        switch (index){
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "ClientTransactionId";
                break;
            case 1:
                // Describes each vector element as a DatiRtSoapModel written under the name
                // DatiRTModel, the same name DatiRtSoapHelper maps to that class.
                PropertyInfo propertyElemento = new PropertyInfo();
                propertyElemento.type = DatiRtSoapModel.class;
                propertyElemento.name = "DatiRTModel";

                propertyInfo.type = PropertyInfo.VECTOR_CLASS;
                // This is the element name the server receives for the list.
                propertyInfo.name = "DatiRTModelModelList";
                propertyInfo.elementType = propertyElemento;
                break;
        }

    }

    public String getClientTransactionId(){
        return ClientTransactionId;
    }

    @Override
    public Object getProperty(int index) {

        switch (index){
            case 0:
                return ClientTransactionId;
            case 1:
                return DatiRtSoapArrayList;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }
}
