/*
 * Renders and exposes, for one custom field, a map from parent field id to a value, stored in its
 * extended configuration under the parentFieldMapping key. EditParentFieldMappingAction writes the
 * map and reads it back through getParentFieldMapping. The view lists each entry as "key = value",
 * with both sides HTML-escaped.
 */
package com.garbelia.jira.issue.customfields.config;

import com.garbelia.utils.FieldConfigHelper;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigItemType;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.util.I18nHelper;

import java.util.HashMap;
import java.util.Map;

public class ParentFieldMappingConfigItem implements FieldConfigItemType {

    /**
     * Key shared with the update in EditParentFieldMappingAction.doSave.
     */
    public static String PARENT_FIELD_MAPPING = "parentFieldMapping";

    public ParentFieldMappingConfigItem() {
    }

    public String getDisplayName() {
        return "Parent Fields Mapping";
    }

    public String getDisplayNameKey() {
        return "alk.parent.fields.mapping";
    }

    private I18nHelper getI18nHelper() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    public String getViewHtml(FieldConfig fieldConfig, FieldLayoutItem fieldLayoutItem) {
        I18nHelper i18n = getI18nHelper();
        StringBuffer viewContent = new StringBuffer();
        Map<String, String> parentFieldMapping = getParentFieldMapping(fieldConfig.getCustomField());
        // Null means no mapping was saved yet; entries follow the stored map's iteration order,
        // which for a HashMap is not insertion order.
        if(parentFieldMapping == null) {
            viewContent.append(i18n.getText("alk.userPicker.no.settings"));
        } else {
            viewContent.append("<br /><ul>");
            for (Map.Entry<String, String> entry : parentFieldMapping.entrySet()) {
                // A value whose request parameter was absent at save time is stored as null and
                // shows as "null".
                viewContent.append("<li>").append(escapeHtml(entry.getKey())).append(" = ").append(escapeHtml(entry.getValue())).append("</li>");
            }
            viewContent.append("</ul>");
        }
        return viewContent.toString();
    }

    /**
     * Null becomes the text "null", and &, <, >, double and single quotes become entities, so
     * x="1" becomes x=&quot;1&quot;.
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
        return "parentFieldMapping";
    }

    public Object getConfigurationObject(Issue issue, FieldConfig config) {
        Map<String, Object> configurationObject = new HashMap<String, Object>();
        configurationObject.put(PARENT_FIELD_MAPPING,  getParentFieldMapping(config.getCustomField()));
        return configurationObject;
    }

    public String getBaseEditUrl() {
        return "EditParentFieldMappingAction.jspa";
    }

    /**
     * Returns null when nothing was saved; the cast is unchecked.
     */
    public static Map<String, String> getParentFieldMapping(CustomField _customField) {
        return (Map<String, String>) FieldConfigHelper.getExtendedConfiguration(_customField, PARENT_FIELD_MAPPING);
    }

}
