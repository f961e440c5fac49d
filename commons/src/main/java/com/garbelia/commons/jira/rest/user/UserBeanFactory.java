/*
 * Builds user-picker beans from Jira users or from user names, either one at a time or as a
 * results wrapper. The batch method also takes the field name, the query input, display flags,
 * names to exclude and an optional row limit.
 */
package com.garbelia.commons.jira.rest.user;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.List;

public interface UserBeanFactory
{
    public UserPickerBean createUserBean(ApplicationUser user, String fieldName, String inputId, boolean showAvatar, boolean showEmail);

    public UserPickerResultsWrapper createUserBeans(Collection<ApplicationUser> users, String fieldName, String inputId, boolean showAvatar, boolean showEmail, List<String> excludeUsers, Long _rowLimit);

    public UserPickerBean createUserBean(ApplicationUser user, boolean showAvatar);

    public UserPickerBean createUserBean(String name, boolean showAvatar);
}
