// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtils {
  private DateUtils() {
  }

  public enum Duration {
    SECOND(1), MINUTE(60), HOUR(3600), DAY(86400), WEEK(604800);

    private final long seconds;

    Duration(long seconds) {
      this.seconds = seconds;
    }

    public long getSeconds() {
      return seconds;
    }
  }

  /** Seconds of a duration such as "2w 3d 4h 5m 6s". */
  public static long getDuration(String duration) throws InvalidDurationException {
    Matcher matcher = Pattern.compile("\\s*(\\d+)\\s*([wdhms])").matcher(duration);
    long seconds = 0;
    int end = 0;
    while (matcher.find() && matcher.start() == end) {
      Duration unit = Duration.values()["smhdw".indexOf(matcher.group(2).charAt(0))];
      seconds += Long.parseLong(matcher.group(1)) * unit.getSeconds();
      end = matcher.end();
    }
    if (end == 0 || !duration.substring(end).trim().isEmpty()) {
      throw new InvalidDurationException("Invalid duration: " + duration);
    }
    return seconds;
  }
}
