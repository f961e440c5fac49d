// Stand-in host (not Jira): fields, custom fields (kept as OfBiz CustomField rows and reloaded from
// them on refresh), field configs and their schemes, and the generic config store.
package standin;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class HostFields implements GenericConfigManager, FieldManager, CustomFieldManager, FieldConfigManager,
    FieldConfigSchemeManager, OfBizDelegator {

  private static final String CUSTOM_FIELD_PREFIX = "customfield_";
  private final Host host;
  private final Map<String, Object> configs = new HashMap<>();
  /** OfBiz rows by entity name. */
  public final Map<String, List<Map<String, Object>>> rows = new HashMap<>();
  private List<CustomField> customFields = new ArrayList<>();

  HostFields(Host _host) {
    host = _host;
    List<Map<String, Object>> customFieldRows = new ArrayList<>();
    for (HostData.CustomField field : _host.data.customFields) {
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("id", field.id);
      row.put("name", field.name);
      row.put("customfieldtypekey", field.typeKey);
      row.put("customfieldsearcherkey", field.searcherKey);
      customFieldRows.add(row);
    }
    rows.put("CustomField", customFieldRows);
    refresh();
  }

  /** A field: its id and name. */
  private static class HostField implements ConfigurableField {
    final String id;
    final String name;

    HostField(String _id, String _name) {
      id = _id;
      name = _name;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public boolean equals(Object _other) {
      return _other instanceof Field && id.equals(((Field) _other).getId());
    }

    @Override
    public int hashCode() {
      return id.hashCode();
    }
  }

  /** A custom field and the type of its type key. */
  private static class HostCustomField extends HostField implements CustomField {
    final Long numericId;
    final String typeKey;

    HostCustomField(Map<String, Object> _row) {
      super(CUSTOM_FIELD_PREFIX + _row.get("id"), (String) _row.get("name"));
      numericId = ((Number) _row.get("id")).longValue();
      typeKey = (String) _row.get("customfieldtypekey");
    }

    @Override
    public Long getIdAsLong() {
      return numericId;
    }

    @Override
    public CustomFieldType<?, ?> getCustomFieldType() {
      return typeKey == null ? null : (CustomFieldType<Object, Object>) () -> typeKey;
    }
  }

  private static String configKey(String _dataType, String _key) {
    return _dataType + "\u0000" + _key;
  }

  @Override
  public void update(String _dataType, String _key, Object _value) {
    configs.put(configKey(_dataType, _key), _value);
  }

  @Override
  public Object retrieve(String _dataType, String _key) {
    return configs.get(configKey(_dataType, _key));
  }

  @Override
  public void remove(String _dataType, String _key) {
    configs.remove(configKey(_dataType, _key));
  }

  @Override
  public Field getField(String _id) {
    if (_id != null && _id.startsWith(CUSTOM_FIELD_PREFIX)) {
      return getCustomFieldObject(_id);
    }
    String name = host.data.systemFields.get(_id);
    return name == null ? null : new HostField(_id, name);
  }

  @Override
  public Set<Field> getSystemSearchableFields() {
    return host.data.systemFields.entrySet().stream().map(e -> new HostField(e.getKey(), e.getValue()))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public List<CustomField> getCustomFieldObjects() {
    return new ArrayList<>(customFields);
  }

  @Override
  public CustomField getCustomFieldObject(Long _id) {
    return customFields.stream().filter(f -> f.getIdAsLong().equals(_id)).findFirst().orElse(null);
  }

  @Override
  public CustomField getCustomFieldObject(String _id) {
    return customFields.stream().filter(f -> f.getId().equals(_id)).findFirst().orElse(null);
  }

  @Override
  public void refresh() {
    customFields = rows.get("CustomField").stream().map(HostCustomField::new).collect(Collectors.toList());
  }

  @Override
  public FieldConfig getFieldConfig(Long _configId) {
    for (HostData.FieldConfigScheme scheme : host.data.fieldConfigSchemes) {
      if (scheme.configs.containsValue(_configId)) {
        CustomField customField = getCustomFieldObject(scheme.field);
        return new FieldConfig() {
          @Override
          public Long getId() {
            return _configId;
          }

          @Override
          public CustomField getCustomField() {
            return customField;
          }
        };
      }
    }
    return null;
  }

  @Override
  public List<FieldConfigScheme> getConfigSchemesForField(ConfigurableField _field) {
    List<FieldConfigScheme> schemes = new ArrayList<>();
    for (HostData.FieldConfigScheme scheme : host.data.fieldConfigSchemes) {
      if (scheme.field.equals(_field.getId())) {
        schemes.add(() -> {
          Map<String, FieldConfig> schemeConfigs = new LinkedHashMap<>();
          scheme.configs.forEach((issueType, configId) -> schemeConfigs.put(issueType, getFieldConfig(configId)));
          return schemeConfigs;
        });
      }
    }
    return schemes;
  }

  @Override
  public List<GenericValue> findByAnd(String _entityName, Map<String, ?> _fields) {
    return rows.getOrDefault(_entityName, List.of()).stream()
        .filter(row -> _fields.entrySet().stream().allMatch(e -> Objects.equals(row.get(e.getKey()), e.getValue())))
        .map(row -> new GenericValue(this, _entityName, row)).collect(Collectors.toList());
  }

  @Override
  public void store(GenericValue _value) throws GenericEntityException {
    for (Map<String, Object> row : rows.getOrDefault(_value.getEntityName(), List.of())) {
      if (Objects.equals(row.get("id"), _value.get("id"))) {
        row.putAll(_value.getAllFields());
        return;
      }
    }
    throw new GenericEntityException("No " + _value.getEntityName() + " row of id " + _value.get("id"));
  }
}
