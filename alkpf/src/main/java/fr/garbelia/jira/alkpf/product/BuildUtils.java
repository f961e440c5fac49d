/*
 * Supplies fixed build metadata: a version string, a build timestamp parsed once from a constant
 * and cached in a static field, and a one-line summary combining version, raw timestamp, user name
 * and OS name and architecture.
 */
package fr.garbelia.jira.alkpf.product;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class BuildUtils {

	private static final Logger log = Logger.getLogger(BuildUtils.class);

	private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;

	private static final String UNPARSED_DATE = "20250605-22:40:03";
	private static final String VERSION = "80000.1.25";
	private static final String USER_NAME = "builder";
	private static final String OS_NAME = "Windows 10";
	private static final String OS_ARCH = "amd64";

	private static Date parsedDate = null;

	public static String getVersion() {
		return VERSION;
	}

	public static Date getCurrentBuildDate() {
		//Parse it only once and save the result.
		if (parsedDate == null) {
			try {
				// The pattern mirrors the constant's digits-dash-time layout and is read in the
				// JVM default time zone; Locale.US keeps parsing independent of the host locale.
				parsedDate = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).parse(UNPARSED_DATE);
			} catch (ParseException e) {
				log.fatal("Cannot Parse date: " + UNPARSED_DATE + ".  Returning null for date");
			}
		}

		//Return a copy of the cached date.
		return new Date(parsedDate.getTime());
	}

	public static String getBuildInformation() {
		final StringBuffer sb = new StringBuffer();
		// Appends the raw timestamp text rather than the cached Date, so building this summary
		// never triggers parsing.
		sb.append(" Minyaa Suite, Version: ").append(BuildUtils.getVersion())
				.append(", built the ").append(UNPARSED_DATE)
				.append(", by ").append(USER_NAME)
				.append(", on ").append(OS_NAME).append("-").append(OS_ARCH);
		return sb.toString();
	}
}
