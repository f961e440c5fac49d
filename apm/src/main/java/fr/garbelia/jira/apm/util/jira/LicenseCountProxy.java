/*
 * Abstraction that returns the number of active users counted against the license.
 */
package fr.garbelia.jira.apm.util.jira;

public interface LicenseCountProxy {

    int getActiveUserCount();

}
