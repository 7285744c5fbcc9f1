/*
 * Registers the core kit as an ITapAutoService named "TapTapKit". init sets up localization from
 * the region and preferred language in the base options, and execute dispatches string method
 * names to the identifier, user-agent, language and in-memory storage helpers. Identity changes
 * are also pushed to the heartbeat module, looked up by name in TapTapServices, through its
 * execute with "login", "logout" or "setGameUserId", so neither module refers to the other's
 * classes. When no heartbeat module is registered, those forwards are skipped and only the local
 * identifier is updated.
 */
package com.taptap.sdk.kit.internal.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.service.AutoService;
import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil;
import com.taptap.sdk.kit.internal.store.TapDataMemoryStorage;
import com.taptap.sdk.kit.internal.utils.PlatformXUA;
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;

@AutoService(ITapAutoService.class)
final public class TapKitService implements ITapAutoService {

    private static final String METHOD_SET_PREFERRED_LANGUAGE = "setPreferredLanguage";
    private static final String METHOD_SET_OPEN_ID = "setOpenId";
    private static final String METHOD_SET_GAME_USER_ID = "setGameUserId";
    private static final String METHOD_SET_USER_AGENT = "setUserAgent";
    private static final String METHOD_DATA_MEMORY_GET = "dataMemoryGet";
    private static final String METHOD_DATA_MEMORY_PUT = "dataMemoryPut";

    public static final Companion Companion = new Companion();
    public static final class Companion {}

    private final String moduleName = "TapTapKit";

    @NonNull
    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Nullable
    @Override
    public ITapTapOptionsInternal parseOptionFromString(@NonNull String optionString) {
        return null;
    }

    @Override
    public boolean init(@NonNull Context context, @NonNull TapTapSdkBaseOptions baseOptions, @Nullable ITapTapOptionsInternal options) {
        ITapAutoService.DefaultImpls.init(this, context, baseOptions, options);

        // Region and language both come from the base options here; setPreferredLanguage in
        // execute later passes only a new language to the same helper.
        TapLocalizeUtil.INSTANCE.initialize(baseOptions.getRegionType(), baseOptions.getPreferredLanguage());

        return true;
    }

    @Nullable
    @Override
    public Object execute(@NonNull Context context, @NonNull String methodName, @NonNull Map<String, ? extends Object> parameters) {
        ITapAutoService.DefaultImpls.execute(this, context, methodName, parameters);
        switch (methodName) {
            case TapKitService.METHOD_SET_PREFERRED_LANGUAGE:
                Object languageObj = parameters.get("language");
                String language = languageObj instanceof String ? (String) languageObj : null;
                // A missing or non-String language is ignored, so no call is made.
                if (language != null) {
                    TapLocalizeUtil.INSTANCE.setPreferredLanguage(language);
                }
                break;
            case TapKitService.METHOD_SET_OPEN_ID:
                Object openIdObj = parameters.get("openId");
                String openId = openIdObj instanceof String ? (String) openIdObj : null;
                // The identifier is stored even when it is null or empty, before the heartbeat is
                // told about it.
                TapIdentifierUtil.INSTANCE.setOpenId(openId);
                // null and "" both mean signed out, so the heartbeat gets logout with an empty
                // map. Any other value, for example "abc", is sent as login with openId "abc".
                if (openId == null || openId.isEmpty()) {
                    ITapAutoService heartbeatModule = TapTapServices.INSTANCE.find("TapTapHeartbeat");
                    if (heartbeatModule != null) {
                        // The kit's own context is passed, not the context this call received.
                        heartbeatModule.execute(TapTapKit.INSTANCE.getContext(), "logout", Collections.emptyMap());
                    }
                } else {
                    ITapAutoService heartbeatModule = TapTapServices.INSTANCE.find("TapTapHeartbeat");
                    if (heartbeatModule != null) {
                        heartbeatModule.execute(TapTapKit.INSTANCE.getContext(), "login", Collections.singletonMap("openId", openId));
                    }
                }
                break;
            case TapKitService.METHOD_SET_GAME_USER_ID:
                Object gameUserIdObj = parameters.get("gameUserId");
                String gameUserId = gameUserIdObj instanceof String ? (String) gameUserIdObj : null;
                // Unlike openId there is no empty check: null or "" is stored and forwarded as it
                // is, and singletonMap accepts the null value.
                TapIdentifierUtil.INSTANCE.setGameUserId(gameUserId);
                ITapAutoService heartbeatModule = TapTapServices.INSTANCE.find("TapTapHeartbeat");
                if (heartbeatModule != null) {
                    heartbeatModule.execute(TapTapKit.INSTANCE.getContext(), "setGameUserId", Collections.singletonMap("gameUserId", gameUserId));
                }
                break;
            case TapKitService.METHOD_SET_USER_AGENT:
                Object keyObj = parameters.get("key");
                String key = keyObj instanceof String ? (String) keyObj : null;
                Object valueObj = parameters.get("value");
                String value = valueObj instanceof String ? (String) valueObj : null;
                // Both parts must be non-empty; for example, key "a" with value "" adds nothing.
                if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                    PlatformXUA.addUAInner(key, value);
                }
                break;
            case TapKitService.METHOD_DATA_MEMORY_PUT:
                Object putKeyObj = parameters.get("key");
                String putKey = putKeyObj instanceof String ? (String) putKeyObj : null;
                Object putValueObj = parameters.get("value");
                String putValue = putValueObj instanceof String ? (String) putValueObj : null;
                // Only the key is checked, so a missing or non-String value is stored as null.
                if (putKey != null && !putKey.isEmpty()) {
                    TapDataMemoryStorage.INSTANCE.put(putKey, putValue);
                    // Unit.INSTANCE marks a successful put; a missing or empty key falls through
                    // to the final null.
                    return Unit.INSTANCE;
                }
                break;
            case TapKitService.METHOD_DATA_MEMORY_GET:
                Object getKeyObj = parameters.get("key");
                String getKey = getKeyObj instanceof String ? (String) getKeyObj : null;
                // A missing or empty key skips the lookup and yields null from the final return.
                if (getKey != null && !getKey.isEmpty()) {
                    return TapDataMemoryStorage.INSTANCE.get(getKey);
                }
                break;
        }
        // Reached by unknown names and by handled methods that have no result, so null alone does
        // not signal failure.
        return null;
    }
}
