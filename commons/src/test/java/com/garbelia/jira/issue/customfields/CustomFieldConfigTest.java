/*
 * Covers the custom field configuration helpers against the test host's stored configuration. It
 * tests an upgrade that re-keys custom field types and searchers and moves their settings, and the
 * view HTML and configuration objects of three config items. It also tests the lookup that moves a
 * setting from older keys to the field config's own key, and the listing of a field's configs
 * across schemes. Each test reads field config 10200, which belongs to customfield_10100.
 */
package com.garbelia.jira.issue.customfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.garbelia.commons.CommonsHostTest;
import com.garbelia.commons.jira.customfields.config.helper.ConfigItemHelper;
import com.garbelia.jira.issue.customfields.config.ParentFieldConfigItem;
import com.garbelia.jira.issue.customfields.config.ParentFieldMappingConfigItem;
import com.garbelia.jira.issue.customfields.config.UserPickerSettingsConfigItem;
import com.garbelia.jira.issue.customfields.migrate.CustomfieldKeyAndSearcherConverter;
import com.garbelia.upgrade.AbstractCustomFieldUpgrade;
import com.garbelia.utils.FieldConfigHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomFieldConfigTest extends CommonsHostTest {

	/**
	 * Stores values by key and an entity id, which is either the field id or the field config id
	 * as a string.
	 */
	private GenericConfigManager store;
	private FieldConfig config;
	private ConfigItemHelper helper;

	@BeforeEach
	void lookUp() {
		store = host.component(GenericConfigManager.class);
		config = host.component(FieldConfigManager.class).getFieldConfig(10200L);
		helper = host.component(ConfigItemHelper.class);
	}

	/** The caller's migration: old:type to new:type, its searcher to new:searcher, the "setting" configs moved. */
	static class Migration extends AbstractCustomFieldUpgrade {
		/**
		 * Records one fieldId=typeKey entry per field that the upgrade hands to
		 * migrateCustomFieldConfigs.
		 */
		final List<String> migrated = new ArrayList<String>();

		Migration(FieldConfigSchemeManager _schemes, CustomFieldManager _fields, ConfigItemHelper _helper, CustomfieldKeyAndSearcherConverter _converter) {
			super(_schemes, _fields, _helper, _converter);
		}

		public String getShortDescription() {
			return "Moves old:type";
		}

		protected void init() {
			// The type mapping picks which fields migrate; the searcher mapping is applied to
			// their searcher keys.
			getCustomFieldTypeMappings().put("old:type", "new:type");
			getCustomFieldSearcherMappings().put("old:searcher", "new:searcher");
		}

		protected void migrateCustomFieldConfigs(CustomFieldType _type, CustomField _field) {
			for (FieldConfig fieldConfig : configItemHelper.getRelevantConfigs(_field)) {
				// Only the read is needed: getExtendedConfiguration moves a value found under the
				// field id to the config's own key, as the assertions on "setting" show.
				configItemHelper.getExtendedConfiguration(fieldConfig, "setting");
			}
			// The type passed in is already the new one, as the recorded new:type shows.
			migrated.add(_field.getId() + "=" + _type.getKey());
		}
	}

	@Test
	void customFieldMigrationRekeysRowsMapsSearchersAndMovesConfigs() throws Exception {
		store.update("setting", "customfield_10100", "kept");
		Migration migration = new Migration(host.component(FieldConfigSchemeManager.class), host.component(CustomFieldManager.class), helper,
				host.component(CustomfieldKeyAndSearcherConverter.class));
		// doUpgrade returns null, and only the two fields of the mapped type reach
		// migrateCustomFieldConfigs, each with the new type.
		assertNull(migration.doUpgrade());
		assertEquals(List.of("customfield_10100=new:type", "customfield_10102=new:type"), migration.migrated);
		Map<String, Object> searchers = new LinkedHashMap<String, Object>();
		host.component(OfBizDelegator.class).findByAnd("CustomField", Map.of("customfieldtypekey", "new:type"))
				.forEach(row -> searchers.put(String.valueOf(row.get("id")), row.get("customfieldsearcherkey")));
		// Field 10100's searcher was mapped to new:searcher, while 10102 has no searcher key;
		// field 10101 keeps other:type.
		assertEquals("{10100=new:searcher, 10102=null}", searchers.toString());
		assertEquals("other:type", host.component(CustomFieldManager.class).getCustomFieldObject(10101L).getCustomFieldType().getKey());
		// The "setting" value now sits under config id 10200 and is gone from the field id key.
		assertEquals("kept", store.retrieve("setting", "10200"));
		assertNull(store.retrieve("setting", "customfield_10100"));

		// A row deleted while it is re-keyed fails its store: the caller is told, not given the ids.
		List<Map<String, Object>> rows = ((standin.HostFields) host.component(OfBizDelegator.class)).rows.get("CustomField");
		assertThrows(IllegalStateException.class, () -> host.component(CustomfieldKeyAndSearcherConverter.class).updateCustomFields("new:type", "newer:type",
				searcher -> {
					// The searcher mapping leaves each searcher as it is, but first deletes row
					// 10102 from the table the converter writes to.
					rows.removeIf(row -> row.get("id").equals(10102L));
					return searcher;
				}));
	}

	@Test
	void configItemsShowTheStoredValuesEscaped() {
		CustomField field = config.getCustomField();
		ParentFieldConfigItem parents = new ParentFieldConfigItem();
		assertEquals("No settings defined", parents.getViewHtml(config, null));
		store.update(ParentFieldConfigItem.PARENT_FIELD_IDS, field.getId(), ParentFieldConfigItem.listOf("summary,customfield_10100"));
		// Field ids resolve to names in a list, and a field name holding markup is escaped.
		assertEquals("<br /><ul><li>Summary</li><li>Parent &lt;select&gt;</li></ul>", parents.getViewHtml(config, null));
		assertEquals("{parentFieldIds=[summary, customfield_10100]}", parents.getConfigurationObject(null, config).toString());
		assertEquals(List.of("Summary", "Parent <select>"), ParentFieldConfigItem.getParentFields(field).stream().map(f -> f.getName()).collect(Collectors.toList()));

		ParentFieldMappingConfigItem mapping = new ParentFieldMappingConfigItem();
		assertEquals("No settings defined", mapping.getViewHtml(config, null));
		store.update(ParentFieldMappingConfigItem.PARENT_FIELD_MAPPING, field.getId(), Map.of("summary", "a&b"));
		// Mapping values are escaped in the view but kept raw in the configuration object.
		assertEquals("<br /><ul><li>summary = a&amp;b</li></ul>", mapping.getViewHtml(config, null));
		assertEquals("{parentFieldMapping={summary=a&b}}", mapping.getConfigurationObject(null, config).toString());

		UserPickerSettingsConfigItem settings = new UserPickerSettingsConfigItem();
		assertEquals("No settings defined", settings.getViewHtml(config, null));
		store.update(UserPickerSettingsConfigItem.USERPICKER_URL, field.getId(), "/rest?a=1&b=\"2\"");
		store.update(UserPickerSettingsConfigItem.USERPICKER_URLTYPE, field.getId(), "POST");
		// An unset row limit is shown as null.
		assertEquals("<br /><ul><li>URL:/rest?a=1&amp;b=&quot;2&quot;</li><li>URL type:POST</li><li>Row limit:null</li></ul>",
				settings.getViewHtml(config, null));
		// The configuration object returns the URL unescaped.
		assertEquals("/rest?a=1&b=\"2\"", ((Map<?, ?>) settings.getConfigurationObject(null, config)).get("userPickerURL"));
	}

	@Test
	void listOfSplitsOnCommasDroppingEmptyItems() {
		// The empty item between the two commas is dropped, and null gives an empty list, not
		// null.
		assertEquals(List.of("a", "b", "c"), ParentFieldConfigItem.listOf("a,b,,c"));
		assertEquals(List.of(), ParentFieldConfigItem.listOf(null));
	}

	@Test
	void extendedConfigurationIsMovedFromTheOlderKeys() {
		// A value found under the field id, under the key suffixed with the config id, or under a
		// given legacy key is returned and removed from that place. For k and m, the test checks
		// that the value now sits under the config id.
		assertNull(helper.getExtendedConfiguration(config, "k"));
		store.update("k", "customfield_10100", "byField");
		assertEquals("byField", helper.getExtendedConfiguration(config, "k"));
		assertNull(store.retrieve("k", "customfield_10100"));
		assertEquals("byField", store.retrieve("k", "10200"));

		store.update("j.10200", "customfield_10100", "byFieldAndConfig");
		assertEquals("byFieldAndConfig", helper.getExtendedConfiguration(config, "j"));
		assertNull(store.retrieve("j.10200", "customfield_10100"));

		store.update("veryOld", "10200", "former");
		assertEquals("former", helper.getExtendedConfiguration(config, "m", "veryOld"));
		assertEquals("former", store.retrieve("m", "10200"));
		assertNull(store.retrieve("veryOld", "10200"));

		helper.setConfiguration(config, "m", "set");
		// Once the config id key holds a value, it wins over the legacy key.
		assertEquals("set", helper.getExtendedConfiguration(config, "m", "veryOld"));
		helper.removeConfiguration(config, "m");
		assertNull(helper.getExtendedConfiguration(config, "m"));
	}

	@Test
	void relevantConfigsAreThoseOfEveryScheme() {
		CustomField field = config.getCustomField();
		// Field 10100 has two configs, 10200 and 10201, and both helpers list them in that order;
		// field 10101 has none.
		assertEquals(List.of(10200L, 10201L), helper.getRelevantConfigs(field).stream().map(FieldConfig::getId).collect(Collectors.toList()));
		FieldConfigHelper fieldConfigHelper = new FieldConfigHelper(host.component(FieldConfigSchemeManager.class), store);
		assertEquals(List.of(10200L, 10201L), fieldConfigHelper.getRelevantConfigs(field).stream().map(FieldConfig::getId).collect(Collectors.toList()));
		assertEquals(List.of(), fieldConfigHelper.getRelevantConfigs(host.component(CustomFieldManager.class).getCustomFieldObject(10101L)));
		store.update("x", "customfield_10100", 5);
		// The static lookup reads the value stored under the field id directly.
		assertEquals(5, FieldConfigHelper.getExtendedConfiguration(field, "x"));
	}
}
