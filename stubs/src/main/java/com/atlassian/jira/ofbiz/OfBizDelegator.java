// Stand-in for Jira's API (not Jira): only the members the plug-ins call.
package com.atlassian.jira.ofbiz;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

import java.util.List;
import java.util.Map;

/** Jira's access to its entity rows. */
public interface OfBizDelegator {
  /** The rows of the entity whose fields equal all the given values. */
  List<GenericValue> findByAnd(String entityName, Map<String, ?> fields);

  /** Writes the row back, by its id. */
  void store(GenericValue value) throws GenericEntityException;
}
