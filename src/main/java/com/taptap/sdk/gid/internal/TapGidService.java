/*
 * Plugs the gid module into the SDK's auto-discovered service interface. The SDK calls init, which
 * passes the context and options to TapTapGidInner, and then calls execute with a method name and
 * a parameter map. Execute returns the current gid, or adds or removes a listener in the static
 * gidCallbacks list. That list is shared by every instance and is also reachable through
 * Companion.
 */
package com.taptap.sdk.gid.internal;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.service.ITapAutoService;
import com.taptap.sdk.kit.internal.service.ITapServiceCallback;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;

@AutoService(ITapAutoService.class)
public final class TapGidService implements ITapAutoService {
    /**
     * Static-style access point to the shared callback list, used as Kotlin callers would use a
     * companion object.
     */
    public static final Companion Companion = new Companion();
    private static final String METHOD_GET_GID = "getGid";
    private static final String METHOD_REGISTER_CALLBACK = "registerCallback";
    private static final String METHOD_UNREGISTER_CALLBACK = "unregisterCallback";
    /**
     * Copy-on-write, so code iterating the list to notify listeners does not fail when a callback
     * is added or removed during the iteration.
     */
    static final CopyOnWriteArrayList<ITapServiceCallback> gidCallbacks = new CopyOnWriteArrayList<>();
    private final String moduleName = "TapTapGid";

    public static final class Companion {
        private Companion() {
        }

        public final CopyOnWriteArrayList<ITapServiceCallback> getGidCallbacks() {
            return TapGidService.gidCallbacks;
        }
    }

    /**
     * Runs the interface's default init first, then initializes TapTapGidInner; it reports success
     * unconditionally.
     */
    @Override
    public boolean init(Context context, TapTapSdkBaseOptions baseOptions, ITapTapOptionsInternal options) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(baseOptions, "baseOptions");
        ITapAutoService.DefaultImpls.init(this, context, baseOptions, options);
        TapTapGidInner.INSTANCE.initialize(context, baseOptions);
        return true;
    }

    /**
     * Dispatches on methodName: getGid returns the gid; the register and unregister calls and any
     * unknown name return null.
     */
    @Override
    public Object execute(Context context, String methodName, Map<String, ? extends Object> parameters) {
        Object callbackParameter;
        ITapServiceCallback callback = null;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        ITapAutoService.DefaultImpls.execute(this, context, methodName, parameters);
        // Switches on the string hash, then confirms with equals, so a different name that shares
        // a hash still falls through to null.
        int hashCode = methodName.hashCode();
        if (hashCode != -1249361780) {
            if (hashCode != -403218424) {
                if (hashCode != 1738611873 || !methodName.equals(METHOD_UNREGISTER_CALLBACK)) {
                    return null;
                }
                // A missing "callback" entry, or one of another type, leaves callback null and the
                // call does nothing.
                callbackParameter = parameters.get("callback");
                if (callbackParameter instanceof ITapServiceCallback) {
                    callback = (ITapServiceCallback) callbackParameter;
                }
                if (callback == null) {
                    return null;
                }
                gidCallbacks.remove(callback);
                return null;
            } else if (!methodName.equals(METHOD_REGISTER_CALLBACK)) {
                return null;
            } else {
                callbackParameter = parameters.get("callback");
                if (callbackParameter instanceof ITapServiceCallback) {
                    callback = (ITapServiceCallback) callbackParameter;
                }
                if (callback == null) {
                    return null;
                }
                // Re-registering the same callback is ignored, so it is neither listed twice nor
                // sent the current gid again.
                if (gidCallbacks.contains(callback)) {
                    return null;
                }
                gidCallbacks.add(callback);
                // Newly registered callbacks immediately receive the current gid
                callback.onResult(TapTapGidInner.CALLBACK_CODE_CURRENT, TapTapGidInner.INSTANCE.getCurrentGid());
                return null;
            }
        } else if (!methodName.equals(METHOD_GET_GID)) {
            return null;
        } else {
            return TapTapGidInner.INSTANCE.getCurrentGid();
        }
    }

    /**
     * Accepts no string options: after the null check it always returns null.
     */
    @Override
    public ITapTapOptionsInternal parseOptionFromString(String optionString) {
        Intrinsics.checkNotNullParameter(optionString, "optionString");
        return null;
    }

    @Override
    public String getModuleName() {
        return this.moduleName;
    }
}
