/*
 * Holds the static, non-final String key APM_API, whose value equals its name.
 */
package fr.garbelia.jira.apm.api;

public class Product {
	public static String APM_API = "APM_API";
}
