/*
 * Declares a check that returns the logged-in user or fails.
 */
package com.garbelia.utils;

import com.atlassian.jira.user.ApplicationUser;

public interface Assertions {

	public ApplicationUser assertUserLogin();

}
