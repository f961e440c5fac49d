package com.garbelia.commons.jira.customfields.config.helper;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class for the configs
 */
public class DefaultConfigItemHelper implements ConfigItemHelper {

    private static Logger log = Logger.getLogger(DefaultConfigItemHelper.class);

    private FieldConfigSchemeManager fieldConfigSchemeManager;
    private GenericConfigManager genericConfigManager;

    public DefaultConfigItemHelper(FieldConfigSchemeManager fieldConfigSchemeManager, GenericConfigManager genericConfigManager) {
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.genericConfigManager = genericConfigManager;
    }

    /**
     * Return the extended configuration item, migrating it from older storage keys if needed.
     * @param _oldConfigKey the config item key
     * @return the config value
     */
    @Override
    public Object getExtendedConfiguration(FieldConfig _fieldConfig, String _oldConfigKey) {
        try {
            // Read order: the key under the field config id. If absent, the same key under the
            // custom field id. If absent, key + "." + config id under the custom field id.
            Object databaseValue = getGenericConfigManager().retrieve(_oldConfigKey, _fieldConfig.getId().toString());
            if (databaseValue == null) {
                //Try different possible config for default configuration
                databaseValue = getAndReplaceConfiguration(_fieldConfig.getCustomField().getId(), _fieldConfig.getId().toString(), _oldConfigKey, _oldConfigKey);
                if (databaseValue == null) {
                    // A value found in an older place is moved under the field config id, so the
                    // next read finds it on the first lookup.
                    databaseValue = getAndReplaceConfiguration(_fieldConfig.getCustomField().getId(), _fieldConfig.getId().toString(), _oldConfigKey + "." + _fieldConfig.getId(), _oldConfigKey);
                }
            }

            if (databaseValue == null) {
                return null;
            }
            return databaseValue;
        } catch (FieldValidationException e) {
            log.error("Incorrect formatted custom field stored as default", e);
            return null;
        }
    }

    /**
     * Return the extended configuration item, migrating it from older storage keys if needed.
     * @param _oldConfigKey the config item key
     * @param _veryOldConfigKey the former config item key
     * @return the config value
     */
    @Override
    public Object getExtendedConfiguration(FieldConfig _fieldConfig, String _oldConfigKey, String _veryOldConfigKey) {
        try {
            Object databaseValue = getGenericConfigManager().retrieve(_oldConfigKey, _fieldConfig.getId().toString());
            if (databaseValue == null) {
                //Try different possible config for default configuration
                databaseValue = getAndReplaceConfiguration(_fieldConfig.getCustomField().getId(), _fieldConfig.getId().toString(), _oldConfigKey, _oldConfigKey);
                if (databaseValue == null) {
                    databaseValue = getAndReplaceConfiguration(_fieldConfig.getCustomField().getId(), _fieldConfig.getId().toString(), _oldConfigKey + "." + _fieldConfig.getId(), _oldConfigKey);
                }
                if (databaseValue == null) {
                    // Last resort: the very old key under the field config id itself. It is moved
                    // to _oldConfigKey under the same id.
                    databaseValue = getAndReplaceConfiguration(_fieldConfig.getId().toString(), _fieldConfig.getId().toString(), _veryOldConfigKey, _oldConfigKey);
                }
            }

            if (databaseValue == null) {
                return null;
            }
            return databaseValue;
        } catch (FieldValidationException e) {
            log.error("Incorrect formatted custom field stored as default", e);
            return null;
        }
    }

    @Override
    public void removeConfiguration(FieldConfig _fieldConfig, String _oldConfigKey)  {
        // Older storage locations are not touched, so a later read may still migrate a value from
        // them.
        getGenericConfigManager().remove(_oldConfigKey, _fieldConfig.getId().toString());
    }

    /**
     * Return all relevant config for the specified field
     * @param _customField the field
     * @return the field configs of all config schemes of the field
     */
    @Override
    public List<FieldConfig> getRelevantConfigs(ConfigurableField _customField) {
        List<FieldConfig> fieldConfigs = new ArrayList<FieldConfig>();
        // No de-duplication: a config shared by several schemes appears once for each scheme.
        List<FieldConfigScheme> fieldConfigSchemes = fieldConfigSchemeManager.getConfigSchemesForField(_customField);
        for (FieldConfigScheme fieldConfigScheme : fieldConfigSchemes) {
            Map<String,FieldConfig> configs = fieldConfigScheme.getConfigs();

            // A scheme without configs contributes nothing.
            if (configs != null) {
                fieldConfigs.addAll(configs.values());
            }
        }
        return fieldConfigs;
    }

    /**
     * Moves a value from (_oldDefaultKey, _oldConfigKey) to (_newDefaultKey, _newConfigKey). The
     * old entry is removed before the new one is written. Returns null when nothing was there.
     */
    private Object getAndReplaceConfiguration(String _oldConfigKey, String _newConfigKey, String _oldDefaultKey, String _newDefaultKey) {
        Object databaseValue = getGenericConfigManager().retrieve(_oldDefaultKey, _oldConfigKey);
        if (databaseValue != null) {
            getGenericConfigManager().remove(_oldDefaultKey, _oldConfigKey);
            setConfiguration(_newConfigKey, _newDefaultKey, databaseValue);
        }
        return databaseValue;
    }

    /**
     * The argument order is reversed compared with the public overload: _newKey is passed first to
     * update.
     */
    private void setConfiguration(String _configKey, String _newKey, Object _value) {
        getGenericConfigManager().update(_newKey, _configKey, _value);
    }

    /**
     * Define the config item with the specified config key.
     */
    @Override
    public void setConfiguration(FieldConfig _fieldConfig, String _configKey, Object _value) {
        // set the config for field configuration id
        getGenericConfigManager().update(_configKey, _fieldConfig.getId().toString(), _value);
    }

    private GenericConfigManager getGenericConfigManager() {
        // Looked up through ComponentAccessor on every call.
        return ComponentAccessor.getComponent(GenericConfigManager.class);
    }
}
