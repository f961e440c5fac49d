package com.garbelia.commons.jira.customfields.config.helper;

import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.List;

/**
 * Reads and writes the extended configuration items of field configs.
 */
public interface ConfigItemHelper {

    /**
     * Return the extended configuration item, migrating it from older storage keys if needed.
     */
    Object getExtendedConfiguration(FieldConfig _fieldConfig, String _oldConfigKey);

    /**
     * Return the extended configuration item, migrating it from older storage keys, or from the
     * former key, if needed.
     */
    Object getExtendedConfiguration(FieldConfig _fieldConfig, String _oldConfigKey, String _veryOldConfigKey);

    /**
     * Writes the value under the key for this field config.
     */
    void setConfiguration(FieldConfig _fieldConfig, String _configKey, Object _value);

    /**
     * Removes only the item stored under this key for this field config.
     */
    void removeConfiguration(FieldConfig _fieldConfig, String _oldConfigKey);

    /**
     * Return all relevant config for the specified field
     */
    List<FieldConfig> getRelevantConfigs(ConfigurableField _customField);
}
