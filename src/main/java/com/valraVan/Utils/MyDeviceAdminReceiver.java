package com.valraVan.Utils;

import android.content.ComponentName;
import android.content.Context;

public class MyDeviceAdminReceiver {
    /**
     * Builds a ComponentName for this class within the given context's package.
     */
    public ComponentName getComponentName(Context context) {
        return new ComponentName(context, MyDeviceAdminReceiver.class);
    }
}
