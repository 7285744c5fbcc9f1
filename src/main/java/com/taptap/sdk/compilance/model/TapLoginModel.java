/*
 * Decides from TapTap login state whether the user holds a compliance scope, and asks for one when
 * needed. Which scope counts depends on TapComplianceInternal's withUserAgeInfo flag. When the
 * flag is true, only "compliance" is accepted and requested. When it is false, "compliance" or
 * "compliance_basic" is accepted and "compliance_basic" is requested.
 */
package com.taptap.sdk.compilance.model;

import android.app.Activity;

import com.taptap.sdk.compilance.internal.TapComplianceInternal;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.login.internal.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class TapLoginModel {
    public static final TapLoginModel INSTANCE = new TapLoginModel();

    private TapLoginModel() {
    }

    public final boolean checkAccessTokenLocally(AccessToken token) {
        boolean hasScope = false;
        AccessToken currentToken = token;
        // A null argument falls back to the current account's token; with no account, token or
        // scopes the method returns false.
        if (currentToken == null) {
            TapTapAccount account = TapTapLogin.getCurrentTapAccount();
            currentToken = account != null ? account.getAccessToken() : null;
        }
        boolean withUserAgeInfo = TapComplianceInternal.INSTANCE.getWithUserAgeInfo();
        if (currentToken != null) {
            Set<String> scopes = currentToken.getScopes();
            if (scopes != null) {
                if (withUserAgeInfo) {
                    // Example: scopes {"compliance_basic"} give false when withUserAgeInfo is
                    // true, but true when it is false.
                    hasScope = scopes.contains("compliance");
                } else if (scopes.contains("compliance") || scopes.contains("compliance_basic")) {
                    hasScope = true;
                }
            }
        }
        return hasScope;
    }

    public final boolean isTapLoggedIn() {
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();
        return (account != null ? account.getAccessToken() : null) != null;
    }

    public final void getTapIdentifyToken(Activity activity, TapTapCallback<AccessToken> callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        List<String> list = new ArrayList<>();
        if (TapComplianceInternal.INSTANCE.getWithUserAgeInfo()) {
            list.add("compliance");
        } else {
            list.add("compliance_basic");
        }
        // The single chosen scope is passed as an array, and the new token or failure arrives
        // through the given callback.
        LoginManager.INSTANCE.authWithScope(activity, list.toArray(new String[0]), false, callback);
    }
}
