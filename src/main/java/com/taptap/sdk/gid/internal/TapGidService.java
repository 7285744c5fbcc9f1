package com.taptap.sdk.gid.internal;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.service.ITapAutoService;
import com.taptap.sdk.kit.internal.service.ITapServiceCallback;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Found through AutoService. It exposes getGid, registerCallback and unregisterCallback through
 * execute.
 */
@AutoService(ITapAutoService.class)
public final class TapGidService implements ITapAutoService {
    public static final Companion Companion = new Companion(null);
    private static final String METHOD_GET_GID = "getGid";
    private static final String METHOD_REGISTER_CALLBACK = "registerCallback";
    private static final String METHOD_UNREGISTER_CALLBACK = "unregisterCallback";
    /**
     * Static, so every service instance shares one callback list. Copy-on-write lets the list be
     * iterated while other threads add or remove callbacks.
     */
    static final CopyOnWriteArrayList<ITapServiceCallback> gidCallbacks = new CopyOnWriteArrayList<>();
    private final String moduleName = "TapTapGid";

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CopyOnWriteArrayList<ITapServiceCallback> getGidCallbacks$tap_gid_release() {
            return TapGidService.gidCallbacks;
        }
    }

    @Override
    public boolean init(Context context, TapTapSdkBaseOptions tapTapSdkBaseOptions, ITapTapOptionsInternal iTapTapOptionsInternal) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tapTapSdkBaseOptions, "baseOptions");
        // The interface's default init runs before the gid state is initialized.
        ITapAutoService.DefaultImpls.init(this, context, tapTapSdkBaseOptions, iTapTapOptionsInternal);
        TapTapGidInner.INSTANCE.initialize(context, tapTapSdkBaseOptions);
        return true;
    }

    @Override
    public Object execute(Context context, String str, Map<String, ? extends Object> map) {
        Object obj;
        ITapServiceCallback iTapServiceCallback = null;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "methodName");
        Intrinsics.checkNotNullParameter(map, "parameters");
        ITapAutoService.DefaultImpls.execute(this, context, str, map);
        // Dispatch compares String.hashCode first and then confirms with equals, because different
        // strings can share a hash. Any other method name returns null.
        int hashCode = str.hashCode();
        if (hashCode != -1249361780) {
            if (hashCode != -403218424) {
                if (hashCode != 1738611873 || !str.equals(METHOD_UNREGISTER_CALLBACK)) {
                    return null;
                }
                // A missing "callback" parameter, or one that is not an ITapServiceCallback, is
                // ignored without error.
                obj = map.get("callback");
                if (obj instanceof ITapServiceCallback) {
                    iTapServiceCallback = (ITapServiceCallback) obj;
                }
                if (iTapServiceCallback == null) {
                    return null;
                }
                // Removing a callback that was never registered changes nothing.
                gidCallbacks.remove(iTapServiceCallback);
                return null;
            } else if (!str.equals(METHOD_REGISTER_CALLBACK)) {
                return null;
            } else {
                obj = map.get("callback");
                if (obj instanceof ITapServiceCallback) {
                    iTapServiceCallback = (ITapServiceCallback) obj;
                }
                if (iTapServiceCallback == null) {
                    return null;
                }
                CopyOnWriteArrayList<ITapServiceCallback> copyOnWriteArrayList = gidCallbacks;
                // A repeat registration is ignored and does not trigger another immediate
                // onResult.
                if (copyOnWriteArrayList.contains(iTapServiceCallback)) {
                    return null;
                }
                copyOnWriteArrayList.add(iTapServiceCallback);
                // Newly registered callbacks immediately receive the current gid
                iTapServiceCallback.onResult(3, TapTapGidInner.INSTANCE.getCurrentGid());
                return null;
            }
        } else if (!str.equals(METHOD_GET_GID)) {
            return null;
        } else {
            // Only getGid returns a value. Register and unregister always return null.
            return TapTapGidInner.INSTANCE.getCurrentGid();
        }
    }

    @Override
    public ITapTapOptionsInternal parseOptionFromString(String str) {
        Intrinsics.checkNotNullParameter(str, "optionString");
        // This module parses no options, so this always returns null.
        return null;
    }

    @Override
    public String getModuleName() {
        return this.moduleName;
    }
}
