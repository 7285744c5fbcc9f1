package cn.selmeza.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/** The analytics SDK: pre-started at every launch, started once the player has agreed to privacy. */
public final class UmengHelper {
    private static final String CHANNEL = "taptap";

    private UmengHelper() {
    }

    /** The app key comes from the manifest's UMENG_APPKEY, which the SDK reads itself. */
    public static void preInit(Context context) {
        UMConfigure.preInit(context, null, CHANNEL);
    }

    public static void init(Context context) {
        UMConfigure.init(context, null, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
