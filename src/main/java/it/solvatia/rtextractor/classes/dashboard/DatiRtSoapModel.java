/*
 * Represents one data row for the ExportDataDatiRT request and exposes it to ksoap2 through seven
 * properties addressed by index 0 to 6. getProperty, setProperty and getPropertyInfo must keep the
 * same index order, and getPropertyCount must match it, because the serializer walks indices from
 * 0 up to the count and pairs each value with the name and type given for that index. Six
 * properties are strings and Valore is an int described as an integer type.
 */
package it.solvatia.rtextractor.classes.dashboard;

import java.text.ParseException;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class DatiRtSoapModel implements KvmSerializable {

    private String PuntoVendita;
    private String DataMovimento;
    private String MatricolaRT;
    private String MatricolaRTServer;
    private String TipoValore;
    private String SubTipoValore;
    public int Valore;

    /**
     * Arguments are copied straight into fields with no checks. Callers must still handle the
     * declared ParseException.
     */
    public DatiRtSoapModel(String pvNumber, String dataMovimento , String matricolaRT , String ECRServer, String valueType, String valueSubType, int value) throws ParseException {
        PuntoVendita = pvNumber;
        DataMovimento = dataMovimento;
        MatricolaRT = matricolaRT;
        MatricolaRTServer = ECRServer;
        TipoValore = valueType;
        SubTipoValore = valueSubType;
        Valore = value;
    }

    @Override
    public Object getProperty(int i) {
     switch (i){

         case 0:
             return PuntoVendita;
         case 1:
             return DataMovimento;
         case 2:
             return MatricolaRT;
         case 3:
             return MatricolaRTServer;
         case 4:
             return TipoValore;
         case 5:
             return SubTipoValore;
         case 6:
             // The int is autoboxed to Integer.
             return Valore;
     }
     // Any index outside 0 to 6 gives null.
     return null;
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i){

            case 0:
                // Incoming values are converted with toString, so a null value throws
                // NullPointerException.
                PuntoVendita = o.toString();
                break;
            case 1:
                DataMovimento = o.toString();
                break;
            case 2:
                MatricolaRT = o.toString();
                break;
            case 3:
                MatricolaRTServer = o.toString();
                break;
            case 4:
                TipoValore = o.toString();
                break;
            case 5:
                SubTipoValore = o.toString();
                break;
            case 6:
                // Parsed from the text form; for example "42" becomes 42, while non-numeric text
                // throws NumberFormatException.
                Valore = Integer.parseInt(o.toString());
                break;
        }
    }

    @Override

    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i){
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "PuntoVendita";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "DataMovimento";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "MatricolaRT";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "MatricolaRTServer";
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "TipoValore";
                break;
            case 5:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "SubTipoValore";
                break;
            case 6:
                // INTEGER_CLASS matches the Integer returned by getProperty(6).
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "Valore";
                break;
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases above. Adding a field means adding a case to all three
        // switches and raising this count.
        return 7;
    }
}
