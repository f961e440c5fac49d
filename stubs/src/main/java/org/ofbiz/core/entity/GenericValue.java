// Stand-in for OfBiz's entity API as Jira ships it (not OfBiz): only the members the plug-ins call.
package org.ofbiz.core.entity;

import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.LinkedHashMap;
import java.util.Map;

/** A copy of one entity row; store() writes it back through its delegator. */
public class GenericValue {
  private final OfBizDelegator delegator;
  private final String entityName;
  private final Map<String, Object> fields;

  public GenericValue(OfBizDelegator delegator, String entityName, Map<String, Object> fields) {
    this.delegator = delegator;
    this.entityName = entityName;
    this.fields = new LinkedHashMap<>(fields);
  }

  public String getEntityName() {
    return entityName;
  }

  public Object get(String name) {
    return fields.get(name);
  }

  public Long getLong(String name) {
    Object value = fields.get(name);
    return value == null ? null : ((Number) value).longValue();
  }

  /**
   * Takes any name; OfBiz rejects fields missing from the entity model.
   */
  public void set(String name, Object value) {
    fields.put(name, value);
  }

  public Map<String, Object> getAllFields() {
    return new LinkedHashMap<>(fields);
  }

  public void store() throws GenericEntityException {
    delegator.store(this);
  }
}
