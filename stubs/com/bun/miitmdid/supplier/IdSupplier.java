// Stand-in for the MSA OAID SDK's IdSupplier (com.bun.miitmdid, not served): hands out the device's
// open anonymous id.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    void shutDown();
}
