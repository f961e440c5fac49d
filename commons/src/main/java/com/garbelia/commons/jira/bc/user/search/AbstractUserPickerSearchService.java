/*
 * Finds users for a picker. It first checks the caller's user-picker global permission and then
 * rejects a blank query unless the parameters allow one. The query is lowercased and trimmed
 * before subclasses supply candidate users through getCandidateUsers. Candidates are kept by the
 * parameters' active and inactive flags and by a UserMatcherPredicate, then sorted by best name in
 * the caller's locale. Email visibility comes from the jira.option.emailvisible application
 * property and is passed to the predicate.
 */
package com.garbelia.commons.jira.bc.user.search;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserMatcherPredicate;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.comparator.ApplicationUserBestNameComparator;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.StopWatch;
import com.google.common.base.Predicate;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Allows implementations of UserPickerSearchService to perform email visibility and
 * user permission checks.
 *
 */
public abstract class AbstractUserPickerSearchService implements ApplicationUserPickerSearchService {
    private static final Logger log = Logger.getLogger(AbstractUserPickerSearchService.class);

    private final ApplicationProperties applicationProperties;
    private final PermissionManager permissionManager;
    private final GlobalPermissionManager globalPermissionManager;

    private static final String VISIBILITY_PUBLIC = "show";
    private static final String VISIBILITY_USER = "user";
    private static final String VISIBILITY_MASKED = "mask";

    public AbstractUserPickerSearchService(final ApplicationProperties applicationProperties,
                                           final PermissionManager permissionManager) {
        this.applicationProperties = applicationProperties;
        this.permissionManager = permissionManager;
        // Looked up statically at construction instead of being passed in, so the component
        // container must already be available when a subclass is built.
        globalPermissionManager = ComponentAccessor.getComponent(GlobalPermissionManager.class);
    }

    @Override
    public List<ApplicationUser> findUsers(final JiraServiceContext jiraServiceContext, String query, final UserSearchParams actorSearchParams) {
        // The check runs before any candidates are loaded, so a caller without permission costs
        // nothing and gets an empty list rather than null.
        if (!canPerformAjaxSearch(jiraServiceContext)) {
            return Collections.emptyList();
        }
        // isBlank treats null, empty and whitespace-only text alike. When empty queries are
        // allowed, a null query goes on as "".
        if (!actorSearchParams.allowEmptyQuery() && StringUtils.isBlank(query)) {
            return Collections.emptyList();
        }

        final StopWatch stopWatch = new StopWatch();

        // For example, "  Bob " becomes "bob".
        final String convertedQuery = (query == null) ? "" : query.toLowerCase().trim();
        if (log.isDebugEnabled()) {
            log.debug("Running user-picker search: '" + convertedQuery + "'");
        }

        final List<ApplicationUser> returnUsers = new ArrayList<ApplicationUser>();
        final boolean canShowEmailAddresses = canShowEmailAddresses(jiraServiceContext);
        final Collection<ApplicationUser> candidateUsers = getCandidateUsers(actorSearchParams);

        if (log.isDebugEnabled()) {
            log.debug("Found all " + candidateUsers.size() + " users in " + stopWatch.getIntervalTime() + "ms");
        }

        final Predicate<ApplicationUser> predicate = new UserMatcherPredicate(convertedQuery, canShowEmailAddresses);
        for (ApplicationUser user : candidateUsers) {
            // An active user counts only if includeActive is set, and an inactive one only if
            // includeInactive is set, so with both unset the result is always empty. The predicate
            // runs only on users that pass the state check.
            if ((user.isActive() ? actorSearchParams.includeActive() : actorSearchParams.includeInactive()) && predicate.apply(user)) {
                returnUsers.add(user);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Matched " + returnUsers.size() + " users in " + stopWatch.getIntervalTime() + "ms");
        }


        Collections.sort(returnUsers, new ApplicationUserBestNameComparator(jiraServiceContext.getI18nBean().getLocale()));
        if (log.isDebugEnabled()) {
            log.debug("Sorted top " + returnUsers.size() + " users in " + stopWatch.getIntervalTime() + "ms");
            log.debug("User-picker search completed in " + stopWatch.getTotalTime() + "ms");
        }

        return returnUsers;
    }

    /**
     * The result must not be null, because its size is logged and it is iterated.
     */
    protected abstract Collection<ApplicationUser> getCandidateUsers(final UserSearchParams actorSearchParams);

    @Override
    public boolean canShowEmailAddresses(JiraServiceContext jiraServiceContext) {
        if (canPerformAjaxSearch(jiraServiceContext)) {
            final String emailVisibility = applicationProperties.getDefaultBackedString("jira.option.emailvisible");

            // "show" and "mask" both allow email. "user" allows it only with a logged-in user, and
            // any other or missing value gives false, as does a caller without search permission.
            if (VISIBILITY_PUBLIC.equals(emailVisibility) || VISIBILITY_MASKED.equals(emailVisibility)
                    || (VISIBILITY_USER.equals(emailVisibility) && jiraServiceContext.getLoggedInApplicationUser() != null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canPerformAjaxSearch(JiraServiceContext jiraServiceContext) {
        // A null context is treated as an anonymous caller, so the permission is checked for a
        // null user.
        final ApplicationUser loggedInUser = (jiraServiceContext != null) ? jiraServiceContext.getLoggedInApplicationUser() : null;
        return canPerformAjaxSearch(loggedInUser);
    }

    @Override
    public boolean canPerformAjaxSearch(final ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.USER_PICKER, user);
    }

}
