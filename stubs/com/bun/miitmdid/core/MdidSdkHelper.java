// Stand-in for the MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid, not served). The OAID comes from
// a phone maker's system service (the MSA service of Chinese ROMs); where no such service is
// installed, as here, the SDK answers "not supported" with an empty id, which is what this does.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public final class MdidSdkHelper {
    /** Result code of InitSdk when the device has no OAID service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public void shutDown() {
            }
        };
        if (listener != null) {
            listener.OnSupport(false, supplier);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
