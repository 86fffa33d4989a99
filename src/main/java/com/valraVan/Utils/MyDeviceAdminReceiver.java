/*
 * Device-admin broadcast receiver with the default DeviceAdminReceiver behaviour; getComponentName
 * builds the ComponentName that identifies it.
 */
package com.valraVan.Utils;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
    public ComponentName getComponentName(Context context) {
        return new ComponentName(context, MyDeviceAdminReceiver.class);
    }
}
