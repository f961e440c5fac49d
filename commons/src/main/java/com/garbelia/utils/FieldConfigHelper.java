/*
 * Provides two field configuration lookups. A static method reads a stored extended setting for
 * one custom field. An instance method gathers every field config from all the schemes of a field.
 * The static path gets its config manager from the component accessor and does not use the
 * constructor's manager.
 */
package com.garbelia.utils;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldConfigHelper {

    private static final Logger log = Logger.getLogger(FieldConfigHelper.class);

    private FieldConfigSchemeManager fieldConfigSchemeManager;
    private GenericConfigManager genericConfigManager;

    public FieldConfigHelper(FieldConfigSchemeManager fieldConfigSchemeManager, GenericConfigManager genericConfigManager) {
	this.fieldConfigSchemeManager = fieldConfigSchemeManager;
	this.genericConfigManager = genericConfigManager;
    }

    /**
     * Usable without an instance, because the manager is fetched on each call rather than taken
     * from the field.
     */
    public static Object getExtendedConfiguration(CustomField _customField, String _configKey) {

	Object databaseValue = null;

	try {
	    // Settings are stored under the config key and scoped by the custom field's id as a
	    // string, so the same key can hold a different value for each field.
	    databaseValue = getGenericConfigManager().retrieve(_configKey, _customField.getId().toString());

	    if (databaseValue == null) {
		return null;
	    }

	} catch (FieldValidationException e) {

	    // A stored value that fails validation is logged and treated as absent, so callers see
	    // null in both cases.
	    log.error("Incorrect formatted custom field stored as default", e);
	    return null;
	}

	return databaseValue;
    }

    public List<FieldConfig> getRelevantConfigs(ConfigurableField field) {

	final List<FieldConfig> fieldConfigs = new ArrayList<FieldConfig>();
	// Configs from every scheme are merged into one flat list, and a field with no schemes yields
	// an empty list.
	final List<FieldConfigScheme> fieldConfigSchemes = fieldConfigSchemeManager.getConfigSchemesForField(field);

	for (FieldConfigScheme fieldConfigScheme : fieldConfigSchemes) {

	    final Map<String, FieldConfig> configs = fieldConfigScheme.getConfigs();
	    // A scheme with no config map adds nothing rather than failing.
	    if (configs != null) {
		fieldConfigs.addAll(configs.values());
	    }
	}

	return fieldConfigs;
    }

    private static GenericConfigManager getGenericConfigManager() {
	return ComponentAccessor.getComponentOfType(GenericConfigManager.class);
    }

}
