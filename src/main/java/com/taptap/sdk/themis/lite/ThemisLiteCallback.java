package com.taptap.sdk.themis.lite;

/** Themis lite's two answers: the OAID it found, then the one-id data for the gid query. */
public interface ThemisLiteCallback {
    void getThemisOAID(String themisOAID);

    void getThemisOneIDData(String tapThemisDataJson);
}
