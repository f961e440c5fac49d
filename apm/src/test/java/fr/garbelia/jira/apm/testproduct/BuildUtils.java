package fr.garbelia.jira.apm.testproduct;

import java.util.Date;

/** The test product's build information, found by the client as {@code <product package>.BuildUtils}. */
public final class BuildUtils {

  public static final Date BUILD_DATE = new Date(System.currentTimeMillis() - 30L * 86_400_000L);

  private BuildUtils() {
  }

  public static Date getCurrentBuildDate() {
    return BUILD_DATE;
  }
}
