/*
 * Static helpers that build a Jira service context for the logged-in user and look up a user's
 * small avatar URL.
 */
package com.garbelia.commons.jira.compatibility;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;

public class CompatibilityHelper {

    public static JiraServiceContextImpl getJiraServiceContext(JiraAuthenticationContext _jiraAuthenticationContext) {
        ApplicationUser user = _jiraAuthenticationContext.getLoggedInUser();
        return new JiraServiceContextImpl(user);
    }

    public static URI getAvatarURL(AvatarService avatarService, ApplicationUser applicationUser) {
        // The same user is passed as both the viewing user and the avatar owner, so the URL is the
        // one that user would see for their own avatar.
        return avatarService.getAvatarURL(applicationUser, applicationUser, Avatar.Size.SMALL);
    }
}
