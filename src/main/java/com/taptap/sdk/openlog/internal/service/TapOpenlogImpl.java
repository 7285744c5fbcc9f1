package com.taptap.sdk.openlog.internal.service;

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog;
import com.taptap.sdk.openlog.internal.TapOpenlogInner;
import com.taptap.sdk.openlog.internal.TapOpenlogType;

import java.util.Map;

import runtime.Checks;

public final class TapOpenlogImpl implements ITapOpenlog {

  private final String project;

  private final String projectVersion;

  public TapOpenlogImpl(String project, String projectVersion) {
    Checks.checkParameter(project, "project");
    this.project = project;
    Checks.checkParameter(projectVersion, "projectVersion");
    this.projectVersion = projectVersion;
  }
  @Override
  public void reportBusinessLog(String action,
      Map<String, String> properties) {
    Checks.checkParameter(action, "action");
    Checks.checkParameter(properties, "properties");

    TapOpenlogInner.INSTANCE.logInner$tap_openlog_release(
        TapOpenlogType.Business, project, projectVersion, action, properties);
  }

  @Override
  public void reportTechnicalLog(String action,
      Map<String, String> properties) {
    Checks.checkParameter(action, "action");
    Checks.checkParameter(properties, "properties");

    TapOpenlogInner.INSTANCE.logInner$tap_openlog_release(
        TapOpenlogType.Technology, project, projectVersion, action, properties);
  }
}
