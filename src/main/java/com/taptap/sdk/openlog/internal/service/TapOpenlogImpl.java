/*
 * Binds one project name and version to the shared openlog entry point, so callers pass only an
 * action and its properties. Both report methods null-check their arguments and forward to the
 * same logInner call. They differ only in the log type they pass, Business or Technology.
 */
package com.taptap.sdk.openlog.internal.service;

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog;
import com.taptap.sdk.openlog.internal.TapOpenlogInner;
import com.taptap.sdk.openlog.internal.TapOpenlogType;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class TapOpenlogImpl implements ITapOpenlog {

  private final String project;

  private final String projectVersion;

  /**
   * Both values stay fixed for the life of the instance and go with every record it reports; a
   * null for either throws during construction.
   */
  public TapOpenlogImpl(String project, String projectVersion) {
    Intrinsics.checkNotNullParameter(project, "project");
    this.project = project;
    Intrinsics.checkNotNullParameter(projectVersion, "projectVersion");
    this.projectVersion = projectVersion;
  }
  @Override
  public void reportBusinessLog(String action,
      Map<String, String> properties) {
    Intrinsics.checkNotNullParameter(action, "action");
    Intrinsics.checkNotNullParameter(properties, "properties");

    TapOpenlogInner.INSTANCE.logInner(
        TapOpenlogType.Business, project, projectVersion, action, properties);
  }

  @Override
  public void reportTechnicalLog(String action,
      Map<String, String> properties) {
    Intrinsics.checkNotNullParameter(action, "action");
    Intrinsics.checkNotNullParameter(properties, "properties");

    TapOpenlogInner.INSTANCE.logInner(
        TapOpenlogType.Technology, project, projectVersion, action, properties);
  }
}
