/*
 * Renders and exposes, for one custom field, the list of field ids stored in its extended
 * configuration under the parentFieldIds key. The view shows the name of each id that still
 * resolves through the FieldManager, and getConfigurationObject hands the raw stored list to
 * templates. The static helpers are shared with EditParentFieldAction. That action writes the list
 * with GenericConfigManager.update under the same key, and it parses its comma-separated request
 * value with listOf.
 */
package com.garbelia.jira.issue.customfields.config;

import com.garbelia.utils.FieldConfigHelper;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigItemType;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.util.I18nHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ParentFieldConfigItem implements FieldConfigItemType {

    /**
     * StringTokenizer treats this as a delimiter set and skips empty tokens, so listOf("a,,b")
     * yields [a, b].
     */
    private static String ITEM_SEPARATOR_VALUE = ",";
    /**
     * Storage key shared by the reads here and the write in EditParentFieldAction; changing it
     * orphans lists that are already saved.
     */
    public static String PARENT_FIELD_IDS = "parentFieldIds";

    public ParentFieldConfigItem() {
    }

    public String getDisplayName() {
        return "Parent Fields";
    }

    public String getDisplayNameKey() {
        return "alk.parent.fields";
    }

    private I18nHelper getI18nHelper() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    public String getViewHtml(FieldConfig fieldConfig, FieldLayoutItem fieldLayoutItem) {
        I18nHelper i18n = getI18nHelper();
        StringBuffer viewContent = new StringBuffer();
        FieldManager fieldManager = ComponentAccessor.getFieldManager();
        @SuppressWarnings("unchecked")
        List<String> parentFieldIds = (List<String>) FieldConfigHelper.getExtendedConfiguration(fieldConfig.getCustomField(), PARENT_FIELD_IDS);
        // Null means nothing was ever saved for this field; a saved empty list renders an empty
        // bullet list instead.
        if(parentFieldIds == null) {
            viewContent.append(i18n.getText("alk.userPicker.no.settings"));
        } else {
            viewContent.append("<br /><ul>");
            for (String fieldId : parentFieldIds) {
                Field field = fieldManager.getField(fieldId);
                // A field deleted since it was chosen is left out.
                if (field != null) {
                    viewContent.append("<li>").append(escapeHtml(field.getName())).append("</li>");
                }
            }
            viewContent.append("</ul>");
        }
        return viewContent.toString();
    }

    /**
     * String.valueOf turns a null name into the text "null" instead of throwing, and each of the
     * five markup characters becomes its entity, so a<b becomes a&lt;b.
     */
    private static String escapeHtml(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String getObjectKey() {
        return "parentField";
    }

    public Object getConfigurationObject(Issue issue, FieldConfig config) {
        Map<String, Object> configurationObject = new HashMap<String, Object>();
        // The value may be null when no list was saved.
        configurationObject.put(PARENT_FIELD_IDS,  FieldConfigHelper.getExtendedConfiguration(config.getCustomField(), PARENT_FIELD_IDS));
        return configurationObject;
    }

    public String getBaseEditUrl() {
        return "EditParentFieldAction.jspa";
    }

    /**
     * Returns null, not an empty list, when nothing was saved; the unchecked cast assumes the
     * stored object is a list of strings.
     */
    public static List<String> getParentFieldIds(CustomField _customField) {
        return (List<String>) FieldConfigHelper.getExtendedConfiguration(_customField, PARENT_FIELD_IDS);
    }
    /**
     * Never returns null: ids are resolved in saved order, and ids with no matching field are
     * dropped, so [summary, gone] gives one field.
     */
    public static List<Field> getParentFields(CustomField _customField) {
        FieldManager fieldManager = ComponentAccessor.getFieldManager();
        List<Field> fields = new ArrayList<Field>();
        List<String> parentFieldIds = getParentFieldIds(_customField);
        if (parentFieldIds != null) {
            for (String fieldId : parentFieldIds) {
                Field field = fieldManager.getField(fieldId);
                if (field != null) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Splits a comma-separated string without trimming, so "a, b" gives [a, " b"], while null or
     * an empty string gives an empty list.
     */
    public static List<String> listOf(String _arg) {
        List<String> list = new ArrayList<String>();
        if(_arg != null) {
            StringTokenizer st = new StringTokenizer(_arg, ITEM_SEPARATOR_VALUE);
            while (st.hasMoreTokens()) {
                list.add(st.nextToken());
            }
        }

        return list;
    }

}
