package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's answer: whether the device supports the ids, and the ids. */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
