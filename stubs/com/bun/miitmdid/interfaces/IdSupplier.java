// Stand-in for the MSA OAID SDK (miit_mdid), which no registry serves: only what SysTools calls.
package com.bun.miitmdid.interfaces;

/**
 * Declares only getOAID; the SDK's IdSupplier also has isSupported, getVAID and getAAID.
 */
public interface IdSupplier {
    String getOAID();
}
