/*
 * Static Android helpers for posting toasts on the main thread, locating and creating the app's
 * data and log folders, naming log files, reading the device id and checking a printer
 * firmware-update licence. The licence check picks one of two flows by cloud server type. Both
 * flows look for the printer's serial in a module with item code "LTD EPSFWUPG". If the serial is
 * absent, they register it in a module with a free slot when sendList allows, and otherwise they
 * throw.
 */
package it.solvatia.rtextractor.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.licenses.ApiLicenseItemIdentifier;
import it.solvatia.rtextractor.licenses.ApiLicenseModule;
import it.solvatia.rtextractor.licenses.HasFirmwareEpsonResponse;
import it.solvatia.rtextractor.licenses.LicenseStatusApiResponse;
import it.solvatia.rtextractor.licenses.LicenseStatusResponse;
import it.solvatia.rtextractor.licenses.WebLicensingHelper;
import it.solvatia.rtextractor.licenses.WebLicensingServerType;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

public class ApplicationHelper {

    /**
     * Posts to the main looper so that callers on any thread can show a toast, since Toast needs a
     * looper thread.
     */
    public static void showApplicationToast(Context context, String message, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }

    /**
     * Builds <app name>Data/<subFolder> under the public Documents directory from
     * Build.VERSION_CODES.R on, or under the external storage root before that. For subFolder
     * "Log" the path ends in <app name>Data/Log. Returns null when the folder is missing and
     * mkdirs fails, so callers must check for null.
     */
    public static File getAppDataFolder(Context ctx, String subFolder) throws Exception {

        File path;
        String appDataFolderName = ctx.getString(R.string.app_name) + "Data";
        String folder = appDataFolderName + File.separator + subFolder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), folder);
        }else{
            path = new  File(Environment.getExternalStorageDirectory(), folder);
        }

        if (!path.exists() && !path.mkdirs()) {

            path = null;

        }

        return path;

    }

    public static File getLogFolder(Context ctx) throws Exception {

        return ApplicationHelper.getAppDataFolder(ctx, "Log");

    }

    /**
     * The name is RTConnector, then a 14-digit yyyyMMddHHmmss stamp of the current time, then
     * .log. getDateTimeString signals failure with null, which is turned into an exception here.
     */
    public static String getLogFileName() throws Exception {

        String dateHourMinSec = DateTimeHelper.getDateTimeString(DateTime.now(), "yyyyMMddHHmmss");
        if (dateHourMinSec == null) throw new Exception("POS getLogFileName: datetime null");

        return "RTConnector".concat(dateHourMinSec).concat(".log");

    }

    public static String getDeviceId(Context context){

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Defaults sendList to true, so a missing serial may be registered.
     */
    public static boolean checkLicenseModules(Context ctx, UpdateCheckReport printerUpdateInfo, CloudServerType cloudServerType, String licenseNumber) throws Exception {
        return checkLicenseModules(ctx, printerUpdateInfo, cloudServerType, licenseNumber,  true);
    }

    public static boolean checkLicenseModules(Context ctx, UpdateCheckReport printerUpdateInfo, CloudServerType cloudServerType, String licenseNumber, boolean sendList) throws Exception {

        // Only the LTM flow uses the passed licenseNumber; the standard flow reads the licence
        // number from preferences instead.
        if(cloudServerType == CloudServerType.LTM_PRODUCTION) {
            //gestione licenze LTM
            return checkLtmLicenseModules(ctx, printerUpdateInfo, cloudServerType,licenseNumber, sendList);
        }else
            //gestione standard
            return checkStandardLicenseModules(ctx, printerUpdateInfo, cloudServerType, sendList);
    }

    /**
     * Checks the stored licence for the firmware-upgrade module and adds the printer's serial to
     * it when that module still has a free slot.
     */
    public static boolean checkStandardLicenseModules(Context ctx, UpdateCheckReport printerUpdateInfo, CloudServerType cloudServerType, boolean sendList) throws Exception {
        PreferencesHelper settings = new PreferencesHelper(ctx);

        boolean isActive = false;

        String licenseNumber = settings.getString(R.string.pref_printupdate_licensenumber, "");
        String vatNumber = settings.getString(R.string.pref_printupdate_vatnumber, "");


        LicenseStatusApiResponse licenseStatusApiResponse =   WebLicensingHelper.getLicenseStatus(ctx, getWebLicensingServerTypeFromCloudType(cloudServerType), licenseNumber);
        // A null response gives false, which is the only path that returns false; every other
        // failure throws.
        if(licenseStatusApiResponse.getResponse() == null){
            return false;
        }
        LicenseStatusResponse licenseStatusResponse = (LicenseStatusResponse) licenseStatusApiResponse.getResponse();
        // The licence must belong to a customer whose VAT number equals the stored one.
        if(licenseStatusResponse.getCustomer() == null || !licenseStatusResponse.getCustomer().getVatNumber().equals(vatNumber)) {
                throw new Exception(ctx.getString(R.string.printer_update_vatnumber_error));
        }
        for(ApiLicenseModule apiLicenseModule : licenseStatusResponse.getLicenseModules())
        {
            // Only the first module with this item code is examined, because the break below ends
            // the loop after it.
            if(apiLicenseModule.getItemCode().equals("LTD EPSFWUPG")){

                for(ApiLicenseItemIdentifier apiLicenseItemIdentifier : apiLicenseModule.getLicenseItemIdentifiers()){
                    if(apiLicenseItemIdentifier.getIdentifier().equals(printerUpdateInfo.getSerialNumber())){
                        isActive = true;
                        break;
                    }
                }


                if(!isActive)
                {
                    // There is no free slot when the identifiers already fill the quantity. For
                    // example, quantity 3 with 3 identifiers throws, while with 2 the serial is
                    // added. With sendList false it throws instead of registering.
                    if(apiLicenseModule.getLicenseItemIdentifiers().size() >= apiLicenseModule.getQuantity() || !sendList)
                    {
                        throw new Exception(ctx.getString(R.string.printer_update_no_serial_slot));
                    }
                    WebLicensingHelper.addLicenseIdentifier(ctx, getWebLicensingServerTypeFromCloudType(cloudServerType), licenseNumber, apiLicenseModule.getItemCode(), printerUpdateInfo.getSerialNumber());
                    isActive = true;
                }
                break;
            }
        }

        // Reached with isActive false only when no module had the item code.
        if(!isActive)
            throw new Exception(ctx.getString(R.string.printer_update_missing_module));

        return isActive;
    }

    /**
     * Searches every licence returned for the licence number for the serial. If none holds it, the
     * serial is registered in a module that still has a free slot.
     */
    public static boolean checkLtmLicenseModules(Context ctx, UpdateCheckReport printerUpdateInfo, CloudServerType cloudServerType, String licenseNumber, boolean sendList) throws Exception {

        boolean isActive = false;
        String targetLicenseNumber = "";
        String itemCode = "";

        HasFirmwareEpsonResponse hasFirmwareEpsonResponse =  WebLicensingHelper.hasFirmwareEpson(ctx, getWebLicensingServerTypeFromCloudType(cloudServerType), licenseNumber);

        if(hasFirmwareEpsonResponse == null)
            throw new Exception("response is null");
        else{
            if(!hasFirmwareEpsonResponse.getStatus())
                throw new Exception(hasFirmwareEpsonResponse.getMessage());
            else{
                //Data is present
                if(hasFirmwareEpsonResponse.getResponse() == null || hasFirmwareEpsonResponse.getResponse().isEmpty()){
                    throw new Exception("empty response");
                }
                else{
                    // The response list is cast through a raw List to LicenseStatusResponse
                    // elements.
                    for(LicenseStatusResponse licenseStatusResponse : (List<LicenseStatusResponse>) (List) hasFirmwareEpsonResponse.getResponse()){
                        for(ApiLicenseModule apiLicenseModule : licenseStatusResponse.getLicenseModules()){
                            if(apiLicenseModule.getItemCode().equals("LTD EPSFWUPG")){
                                for(ApiLicenseItemIdentifier apiLicenseItemIdentifier : apiLicenseModule.getLicenseItemIdentifiers()){
                                    // A serial already registered in any matching module of any
                                    // licence returns true at once.
                                    if( apiLicenseItemIdentifier.getIdentifier().equals(printerUpdateInfo.getSerialNumber())){
                                        return true;
                                    }
                                }
                                //consideriamo solo i moduli che hanno ancora slot
                                if(apiLicenseModule.getLicenseItemIdentifiers().size() < apiLicenseModule.getQuantity()){
                                    targetLicenseNumber = licenseStatusResponse.getLicenseNumber();
                                    itemCode = apiLicenseModule.getItemCode();
                                }
                            }
                        }
                    }
                }
            }
        }

        // isActive is always false here because every match returns early.
        if(!isActive){
            if(targetLicenseNumber.isEmpty() || itemCode.isEmpty() || !sendList){
                throw new Exception(ctx.getString(R.string.printer_update_no_serial_slot));
            }
            else{
                //utilizzare il moodulo che ha slot per aggiungere l'identifier
                WebLicensingHelper.addLicenseIdentifier(ctx, getWebLicensingServerTypeFromCloudType(cloudServerType), targetLicenseNumber, itemCode, printerUpdateInfo.getSerialNumber());
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * PRODUCTION and LTM_PRODUCTION map to the production licensing server, and every other type
     * maps to TEST.
     */
    private static WebLicensingServerType getWebLicensingServerTypeFromCloudType(CloudServerType cloudServerType)
    {
        return (cloudServerType == CloudServerType.PRODUCTION || cloudServerType == CloudServerType.LTM_PRODUCTION)
                                            ? WebLicensingServerType.PRODUCTION : WebLicensingServerType.TEST;
    }
}
