/*
 * Defines the operation that rewrites stored custom fields from one type key to another, returning
 * the ids it touched.
 */
package com.garbelia.jira.issue.customfields.migrate;

import java.util.Collection;

public interface CustomfieldKeyAndSearcherConverter {

	Collection<Long> updateCustomFields(String oldCustomFieldKey, String newCustomFieldKey, CustomFieldSearcherMapper mapper);
}
