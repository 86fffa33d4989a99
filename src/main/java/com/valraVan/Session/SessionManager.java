/*
 * Keeps the signed-in user's profile and device settings in a private SharedPreferences file, and
 * sends the user to the login or main screen. One editor is created in the constructor and shared
 * by every setter, so each write puts its values and then commits or applies them through that
 * same instance. createLoginSession fills the profile keys, the small update methods change single
 * keys later, and logoutUser empties the whole file. Getters return fixed defaults when a key is
 * absent, and callers see these before any login.
 */
package com.valraVan.Session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.valraVan.Constants;
import com.valraVan.activities.LoginActivity;
import com.valraVan.activities.MainActivity;
import com.valraVan.model.UserDetail;

public class SessionManager {
    //to store user information
    private static final String PREF_NAME = "OrderManagementUserPref";
    /**
     * Login flag. isLoggedIn treats a missing entry as false, and only createLoginSession sets it
     * to true.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_LOCATION = "location";

    //for online and offline mode
    private static final String KEY_LOCATION_STATUS = "location_status";

    //for preparation time
    private static final String KEY_PREP_TIME = "prep_time";

    //for device mac address
    private static final String KEY_DEVICE_MAC = "mac_address";

    /**
     * Written only by saveTokenId. createLoginSession leaves this key and the MAC address
     * untouched, while logoutUser clears both.
     */
    private static final String KEY_TOKEN_ID = "token_id";

    private Context context;
    private SharedPreferences myPref;
    private SharedPreferences.Editor myEditor;

    /**
     * The editor from edit() is kept in a field and committed later by other methods, which the
     * CommitPrefEdits lint check would otherwise flag.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this.context = context;
        myPref = this.context.getSharedPreferences(PREF_NAME, Constants.PRIVATE_MODE);
        myEditor = myPref.edit();
    }

    public void createLoginSession(UserDetail userDetail) {
        Log.v("Mob in Session class", userDetail.getMobile_number());

        myEditor.putBoolean(IS_LOGIN, true);
        myEditor.putString(KEY_ID, userDetail.getId());
        myEditor.putString(KEY_MOBILE_NUMBER, userDetail.getMobile_number());
        myEditor.putString(KEY_NAME, userDetail.getName());
        myEditor.putString(KEY_CREATED_AT, userDetail.getCreated_at());
        myEditor.putString(KEY_LOCATION, userDetail.getLocation());
        myEditor.putString(KEY_LOCATION_STATUS, userDetail.getLocation_status());
        myEditor.putString(KEY_PREP_TIME, userDetail.getPrep_time());
        // commit writes the login flag and the profile synchronously before returning. Location
        // status and prep time are stored here too, but they are read back only through their own
        // getters.
        myEditor.commit();
        myEditor.apply();
    }

    public String getKeyId() {
        // Returns an empty string, not null, when no user is stored. AssignDriverActivity sends
        // this value as the location field of getDrivers.
        return myPref.getString(KEY_ID, "");
    }

    public void updatePrepTime(String prepTime) {
        myEditor.putString(KEY_PREP_TIME, prepTime);
        myEditor.apply();
    }

    public void saveMacAddress(String macAddress) {
        myEditor.putString(KEY_DEVICE_MAC, macAddress);
        myEditor.apply();
    }

    public String getMacAddress() {
        return myPref.getString(KEY_DEVICE_MAC, "");
    }

    public String getKeyPrepTime() {
        return myPref.getString(KEY_PREP_TIME, "");
    }

    public void updateLocationStatus(String location_status) {
        myEditor.putString(KEY_LOCATION_STATUS, location_status);
        myEditor.apply();
    }

    public String getKeyLocationStatus() {
        // Defaults to "0" when no status has been stored, unlike the other getters.
        return myPref.getString(KEY_LOCATION_STATUS, "0");
    }

    public void saveTokenId(String tokenId) {
        myEditor.putString(KEY_TOKEN_ID, tokenId);
        myEditor.apply();
    }

    public String getKeyLocation() {
        // Null when no session exists, unlike getKeyId, which gives an empty string.
        return myPref.getString(KEY_LOCATION, null);
    }

    public String getTokenId() {
        return myPref.getString(KEY_TOKEN_ID, null);
    }

    public void checkLoginStatus() {
        if (this.isLoggedIn()) {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Opens MainActivity when the login flag is set, otherwise LoginActivity. The final
            // setFlags leaves FLAG_ACTIVITY_NEW_TASK as the intent's flags, which a non-Activity
            // context needs in order to start an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public UserDetail getUserData() {
        // Rebuilds a UserDetail from the five profile keys, each null when absent. Location status
        // and prep time are not copied into it.
        UserDetail userDetail = new UserDetail();
        userDetail.setId(myPref.getString(KEY_ID, null));
        userDetail.setName(myPref.getString(KEY_NAME, null));
        userDetail.setMobile_number(myPref.getString(KEY_MOBILE_NUMBER, null));
        userDetail.setCreated_at(myPref.getString(KEY_CREATED_AT, null));
        userDetail.setLocation(myPref.getString(KEY_LOCATION, null));
        return userDetail;
    }

    public String getUserMobileNumber() {
        return myPref.getString(KEY_MOBILE_NUMBER, null);
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // clear removes every key in the file, including the token id and MAC address. commit
        // applies this before the login screen opens, so isLoggedIn already reads false there.
        myEditor.clear();
        myEditor.commit();


        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public boolean isLoggedIn() {
        Log.v("Mob IS LOgin", String.valueOf(myPref.getBoolean(IS_LOGIN, false)));
        return myPref.getBoolean(IS_LOGIN, false);
    }
}
