package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's listener. */
public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
