/*
 * Defines the callback that turns an old custom field searcher key into its replacement.
 */
package com.garbelia.jira.issue.customfields.migrate;

public interface CustomFieldSearcherMapper {

	String getMappedCustomFieldSearcher(String customFieldTypeSearcher);
}
