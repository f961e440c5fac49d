/*
 * Runs as a plugin upgrade task that moves custom fields from old type keys to new ones. In
 * doUpgrade, the subclass's init fills the type and searcher mappings first. Then, for each old
 * type key, the converter rewrites the stored type key and the searcher key, and calls back into
 * this class as the searcher mapper. The custom field cache is refreshed, and each rewritten field
 * is handed to the subclass to migrate its configuration. A final refresh follows once all keys
 * are done.
 */
package com.garbelia.upgrade;

import com.garbelia.commons.jira.customfields.config.helper.ConfigItemHelper;
import com.garbelia.jira.issue.customfields.migrate.CustomFieldSearcherMapper;
import com.garbelia.jira.issue.customfields.migrate.CustomfieldKeyAndSearcherConverter;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCustomFieldUpgrade implements PluginUpgradeTask, CustomFieldSearcherMapper {

	/**
	 * This field is kept per instance and is not static.
	 */
	private Logger log = Logger.getLogger(AbstractCustomFieldUpgrade.class);

	protected final FieldConfigSchemeManager fieldConfigSchemeManager;

	protected final CustomFieldManager customFieldManager;

	protected final CustomfieldKeyAndSearcherConverter customfieldKeyAndSearcherConverter;

	protected ConfigItemHelper configItemHelper;

	private Map<String, String> customFieldTypeMappings;

	private Map<String, String> customFieldSearcherMappings;

	public AbstractCustomFieldUpgrade(final FieldConfigSchemeManager fieldConfigSchemeManager,
			final CustomFieldManager customFieldManager,
			final ConfigItemHelper _configItemHelper,
			final CustomfieldKeyAndSearcherConverter _customfieldKeyAndSearcherConverter) {

		this.fieldConfigSchemeManager = fieldConfigSchemeManager;
		this.customFieldManager = customFieldManager;
		this.customfieldKeyAndSearcherConverter = _customfieldKeyAndSearcherConverter;
		this.configItemHelper = _configItemHelper;
	}

	@Override
	public Collection<Message> doUpgrade() throws Exception {

		log.warn("Launching Upgrade Task : " + this.getClass().getName());
		log.warn(getShortDescription());

		// The mappings must be filled here, because the loop below reads only the type mapping
		// keys, and a map left empty turns the upgrade into a no-op.
		init();

		for (final String customFieldTypeKey : getCustomFieldTypeMappings().keySet()) {

			migrateCustomFields(customFieldTypeKey);
		}

		// reload configurations and custom fields if needed
		refresh();

		// No messages are reported back to the upgrade framework.
		return null;
	}

	protected abstract void init();

	protected void refresh() {
		customFieldManager.refresh();
	}

	protected Map<String, String> getCustomFieldTypeMappings() {

		// The map is created lazily, so init can put entries through this getter without first
		// building the map.
		if (customFieldTypeMappings == null) {
			customFieldTypeMappings = new HashMap<String, String>();
		}
		return customFieldTypeMappings;
	}

	protected Map<String, String> getCustomFieldSearcherMappings() {

		if (customFieldSearcherMappings == null) {
			customFieldSearcherMappings = new HashMap<String, String>();
		}
		return customFieldSearcherMappings;
	}

	@Override
	public String getMappedCustomFieldSearcher(final String _customFieldTypeSearcher) {

		// A searcher key with no entry gives null, and the converter writes whatever value this
		// returns.
		return getCustomFieldSearcherMappings().get(_customFieldTypeSearcher);
	}

	/** Migrate custom field associated to the customfield type key in parameter:<br/>
	 * <ul><li>migrate custom field type key
	 * <li>migrate custom field type searcher key
	 * <li>migrate configuration
	 * </ul> Should be launch for each migrated type key configured.
	 * 
	 * @param _customFieldTypeKey
	 */
	protected void migrateCustomFields(final String _customFieldTypeKey) {

		final Collection<Long> migratedCustomFieldIds = new ArrayList<Long>();

		final String mappedCustomFieldType = getCustomFieldTypeMappings().get(_customFieldTypeKey);

		// migrate custom field key and searcher keys
		migratedCustomFieldIds.addAll(migrateCustomfieldKeyAndSearcher(_customFieldTypeKey, mappedCustomFieldType));

		// refresh custom field vm cache
		refresh();

		// Configurations are migrated only after the refresh, so field lookups see the rewritten
		// type instead of a cached old one.
		for (final Long migratedCustomFieldId : migratedCustomFieldIds) {

			migrateCustomfieldConfig(migratedCustomFieldId);
		}
	}

	protected Collection<Long> migrateCustomfieldKeyAndSearcher(final String _oldCustomFieldKey, final String _newCustomFieldKey) {

		// Passing this instance lets the converter translate each searcher key through
		// getCustomFieldSearcherMappings.
		return customfieldKeyAndSearcherConverter.updateCustomFields(_oldCustomFieldKey, _newCustomFieldKey, this);
	}

	protected void migrateCustomfieldConfig(final Long migratedCustomFieldId) {

		final CustomField customField = customFieldManager.getCustomFieldObject(migratedCustomFieldId);

		// An id that no longer resolves to a field is skipped without error.
		if (customField != null) {

			final CustomFieldType customFieldType = customField.getCustomFieldType();
			migrateCustomFieldConfigs(customFieldType, customField);
		}
	}

	/**
	 * Receives the field's type as read after the refresh, that is, the new type.
	 */
	protected abstract void migrateCustomFieldConfigs(CustomFieldType customFieldType, CustomField customField);

}
