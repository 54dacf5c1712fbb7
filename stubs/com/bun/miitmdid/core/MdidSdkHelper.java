// Stand-in for the MSA OAID SDK (miit_mdid), which no registry serves: only what SysTools calls.
// It plays the device: it reports the OAID that a test or a run has set in deviceOaid, and no
// supplier while none is set, as a device without OAID support does.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static String deviceOaid;

    /**
     * Returns nothing, whereas the SDK's InitSdk returns an int result code.
     */
    public static void InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        String oaid = deviceOaid;
        listener.onSupport(oaid == null ? null : () -> oaid);
    }
}
