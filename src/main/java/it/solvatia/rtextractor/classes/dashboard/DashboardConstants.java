package it.solvatia.rtextractor.classes.dashboard;

public final class DashboardConstants {

    private static final String Host = "dashboard.example";
    private static String Namespace = "http://tempuri.org/";
    private static String Url = "/Api/DashboardCloudApplicationApiV9.asmx?op=";

    public static String getUrl(){
        return "https://" + Host + Url;
    }

    public static final String getHost() {
        return Host;
    }

    public static final String getNamespace() {
        return Namespace;
    }
}
