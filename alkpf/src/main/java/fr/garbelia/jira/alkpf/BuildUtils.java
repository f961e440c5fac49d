/*
 * Supplies fixed build metadata for the plugin: a version string, a build date parsed on first
 * use, and a one-line summary. Every value comes from a constant; the parsed date is the only
 * static state that changes, and it is set on the first call to getCurrentBuildDate.
 */
package fr.garbelia.jira.alkpf;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Stores build information for this plugin.</p>
 *
 */
public final class BuildUtils {

    private static final Logger log = Logger.getLogger(BuildUtils.class);

    private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;
    /**
     * Raw build timestamp in the yyyyMMdd-HH:mm:ss pattern that getCurrentBuildDate parses;
     * getBuildInformation prints it unparsed.
     */
    private static final String UNPARSED_DATE = "20230204-09:04:50";
    private static final String VERSION = "80000.1.20";
    private static final String USER_NAME = "builder";
    private static final String OS_NAME = "Windows 10";
    private static final String OS_ARCH = "amd64";
    private static Date parsedDate = null;

    public static String getVersion() {
        return VERSION;
    }

    public static Date getCurrentBuildDate() {
        // parse the date
        if (parsedDate == null) {
            try {
                // Locale.US keeps the parse independent of the server's default locale, and the
                // cached result lets later calls skip parsing.
                parsedDate = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).parse(UNPARSED_DATE);
            } catch (ParseException e) {
                log.fatal("Cannot Parse date: " + UNPARSED_DATE + ".  Returning null for date");
            }
        }

        // return a copy of the parsed date
        return new Date(parsedDate.getTime());
    }

    /**
     * Builds a one-line summary from the constants; "built the" is followed by the build date.
     */
    public static String getBuildInformation() {
        final StringBuffer sb = new StringBuffer();
        // The leading space is part of the returned text, so the summary always begins with a
        // space.
        sb.append(" Minyaa Suite, Version: ").append(getVersion());
        sb.append(", built the ").append(UNPARSED_DATE);
        sb.append(", by ").append(USER_NAME);
        sb.append(", on ").append(OS_NAME).append("-").append(OS_ARCH);
        return sb.toString();
    }
}
