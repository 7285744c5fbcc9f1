/*
 * Service registered through AutoService as an ITapAutoService, which lets the kit initialise
 * openlog and ask for per-project loggers by method name. init passes the client id, token and
 * region from the base options to the shared openlog singleton. execute answers the obtainOpenlog
 * method with a TapOpenlogImpl, but only for a known project and a non-empty version. It returns
 * null for any other method or input.
 */
package com.taptap.sdk.openlog.internal.service;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.taptap.sdk.kit.ITapTapOptionsInternal;
import com.taptap.sdk.kit.TapTapSdkBaseOptions;
import com.taptap.sdk.kit.internal.service.ITapAutoService;
import com.taptap.sdk.openlog.internal.TapOpenlogInner;
import com.taptap.sdk.openlog.internal.constants.TapSdkProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

@AutoService(ITapAutoService.class)
public final class TapOpenlogService implements ITapAutoService {

  @Override
  public Object execute(Context context, String methodName,
      Map<String, ? extends Object> parameters) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(methodName, "methodName");
    Intrinsics.checkNotNullParameter(parameters, "parameters");
    // The interface's default execute runs first, but its result is discarded, so only the branch
    // below decides the return value.
    ITapAutoService.DefaultImpls.execute(this, context, methodName, parameters);

    if (METHOD_OBTAIN_OPENLOG.equals(methodName)) {
      Object projectObj = parameters.get("project");
      String project = null;
      if (projectObj instanceof  String) {
        project  = (String) projectObj;
      }
      // A missing key, a non-String value and an empty string all count as invalid, and each makes
      // the call return null instead of throwing.
      boolean isInvalidProject = project == null || project.length() == 0;
      if (isInvalidProject) {
        return null;
      }

      Object projectVersionObj = parameters.get("projectVersion");
      String projectVersion = null;
      if (projectVersionObj instanceof  String) {
        projectVersion  = (String) projectVersionObj;
      }

      boolean isInvalidVersion = projectVersion == null || projectVersion.length() == 0;
      if (isInvalidVersion) {
        return null;
      }

      // Only names equal to some TapSdkProject value are accepted; for example, an unlisted name
      // with a valid version still falls through to null.
      TapSdkProject[] values = TapSdkProject.values();
      List<String> results = new ArrayList<>(values.length);
      for (TapSdkProject element: values) {
        results.add(element.getValue());
      }
      if (results.contains(project)) {
        return new TapOpenlogImpl(project, projectVersion);
      }
    }


    return null;
  }

  private final String moduleName = "TapTapOpenlog";

  @Override
  public String getModuleName() {
    return moduleName;
  }

  @Override
  public boolean init(Context context, TapTapSdkBaseOptions baseOptions,
      ITapTapOptionsInternal optionsInternal) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(baseOptions, "baseOptions");
    ITapAutoService.DefaultImpls.init(this, context, baseOptions, optionsInternal);
    TapOpenlogInner.INSTANCE.init(baseOptions.getClientId(),
        baseOptions.getClientToken(), baseOptions.getRegionType());
    // Always reports success, and parseOptionFromString below never builds options from a string.
    return true;
  }

  @Override
  public ITapTapOptionsInternal parseOptionFromString(String optionString) {
    Intrinsics.checkNotNullParameter(optionString, "optionString");
    return null;
  }

  private static final String METHOD_OBTAIN_OPENLOG = "obtainOpenlog";

  public static final Companion Companion = new Companion();

  private static final String TAG = "TapOpenlogService";

  public static final class Companion {
    private Companion() {
    }
  }
}
