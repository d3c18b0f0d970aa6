/*
 * Parses the XML replies of the printer's web service. checkResponse turns the result-code
 * elements into an OliWebError, and parseStatusResponse calls it first, then reads extraInfo to
 * choose between READY and NOT_ACTIVE. Both parsers disallow DOCTYPE declarations where the parser
 * supports that feature, and both turn off entity-reference expansion.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.helpers.NumbersHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class OliWebUtils {

    /**
     * An empty response, or one whose checked result is not NO_ERROR, returns only READY; a null
     * response throws NullPointerException at isEmpty.
     */
    public static List<PrinterStatus> parseStatusResponse(String response) {
        List<PrinterStatus> result = new ArrayList<>();

        if(!response.isEmpty()) {
            OliWebError oliWebError = OliWebUtils.checkResponse(response);
            if(oliWebError.getErrorType() == OliWebErrorType.NO_ERROR) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        // Parsers that reject this feature throw ParserConfigurationException,
                        // which is ignored so parsing can continue without it.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // feature not supported by this parser
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new InputSource(new StringReader(response)));

                    String extraInfo = "";
                    if (doc.getElementsByTagName("extraInfo").getLength() > 0) {
                        extraInfo = doc.getElementsByTagName("extraInfo").item(0).getTextContent();
                    }

                    // Only the value 4 passes; any other value, including the 0 fallback given to
                    // tryParseInt, adds NOT_ACTIVE.
                    if(NumbersHelper.tryParseInt(extraInfo, 0) != 4) {
                        result.add(PrinterStatus.NOT_ACTIVE);
                    }

                } catch (Exception e) {
                    // A parse failure is only printed, so the list stays empty and the method
                    // returns READY.
                    e.printStackTrace();
                }
            }
        }

        if(result.isEmpty()) {
            result.add(PrinterStatus.READY);
        }

        return result;
    }

    /**
     * Looks for each element anywhere in the document and uses only the first match; an element
     * that is absent leaves its string empty.
     */
    protected static OliWebError checkResponse(String responseString) {
        OliWebError result;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(responseString)));
            String actionResultCode = "";
            String actionResultStr = "";
            String cmdResult = "";

            if (doc.getElementsByTagName("ActionResultCode").getLength() > 0) {
                actionResultCode = doc.getElementsByTagName("ActionResultCode").item(0).getTextContent();
            }
            if (doc.getElementsByTagName("ActionResultStr").getLength() > 0) {
                actionResultStr = doc.getElementsByTagName("ActionResultStr").item(0).getTextContent();
            }
            if (doc.getElementsByTagName("cmdResult").getLength() > 0) {
                cmdResult = doc.getElementsByTagName("cmdResult").item(0).getTextContent();
            }

            // A missing ActionResultCode leaves an empty string, which makes parseInt throw, so
            // the result lands in the catch below as UNKNOWN.
            OliWebErrorType oliWebErrorType = OliWebErrorType.getFromString(actionResultCode);
            // Builds the detail as code, message and command result, so code 1011 with message X
            // and cmdResult Y gives "1011, X (Y)".
            String addInfo = actionResultCode.concat(", ").concat(actionResultStr).concat(" (")
                    .concat(cmdResult).concat(")");
            result = new OliWebError(oliWebErrorType, addInfo);

        } catch (Exception e) {
            // On any parse or mapping failure the whole raw response becomes the detail, so an
            // exception built from it shows what the printer sent.
            result = new OliWebError(OliWebErrorType.UNKNOWN, responseString);
        }
        return result;
    }
}
