/*
 * Singleton log queue that gives its base queue the upload host and path for technical records.
 * The host is picked on each call: the kit's RND flag wins, and otherwise the openlog region type
 * chooses between two hosts.
 */
package com.taptap.sdk.openlog.internal.log.technology;

import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.sdk.openlog.internal.TapOpenlogInner;
import com.taptap.sdk.openlog.internal.log.BaseTapLogQueue;

public final class TapLogTechnologyQueue extends BaseTapLogQueue{

  private static final String tag = "TapLogTechnology";

  public static final TapLogTechnologyQueue INSTANCE = new TapLogTechnologyQueue();

  private TapLogTechnologyQueue() {
    super ();
  }

  @Override
  public String getHost() {
    if (TapTapKit.INSTANCE.isRND()) {
      return HOST_RND;
    }

    // Region 1 maps to the global host, while 0 and any other value fall back to the CN host.
    switch (TapOpenlogInner.INSTANCE.getRegionType()) {
      case 1:
        return HOST_IO;
      case 0:
      default:
        return HOST_CN;
    }
  }

  @Override
  public String getUrlPath() {
    return urlPath;
  }

  private static final String urlPath = "putrecords/tds/tapsdk-apm";

  private static final String HOST_CN = "log-cn.example";
  private static final String HOST_IO = "log-global.example";
  private static final String HOST_RND = "log-dev.example";

  @Override
  public String getTag() {
    return tag;
  }
}
