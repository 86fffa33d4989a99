/*
 * Holds mutable static values shared across the app: an admin API base URL, a preferences mode,
 * device strings and a package name.
 */
package com.valraVan;

public class Constants {

    public static String BASE_URL = "https://api.example/QlikOrder/admin/";
    // Preferences
    public static int PRIVATE_MODE = 0;

    public static String mDeviceAddress = "";
    public static String mDeviceInfo = "";
    public static String packageName = "com.example.ordermanagement";

}
