/*
 * Renders and exposes, for one custom field, three string settings stored in its extended
 * configuration: a URL, a request type and a row limit. Each is read separately by key through the
 * static getters. EditUserPickerSettingsAction also uses these getters to prefill its form before
 * it writes the same keys back. The view treats the URL as the marker of whether settings exist,
 * and getConfigurationObject passes all three to templates.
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

public class UserPickerSettingsConfigItem implements FieldConfigItemType {

    /**
     * Each key names one extended configuration entry; EditUserPickerSettingsAction writes the
     * values under the same names.
     */
    public static String USERPICKER_URL = "userPickerURL";
    public static String USERPICKER_URLTYPE = "userPickerURLType";
    public static String USERPICKER_ROWLIMIT = "userPickerRowLimit";
    public UserPickerSettingsConfigItem() {
    }

    public String getDisplayName() {
        return "User Picker Settings";
    }

    public String getDisplayNameKey() {
        return "alk.userPicker.settings";
    }

    private I18nHelper getI18nHelper() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    public String getViewHtml(FieldConfig fieldConfig, FieldLayoutItem fieldLayoutItem) {
        I18nHelper i18n = getI18nHelper();
        StringBuffer viewContent = new StringBuffer();
        String url = getUrl(fieldConfig.getCustomField());
        String urlType = getUrlType(fieldConfig.getCustomField());
        String rowLimit = getRowLimit(fieldConfig.getCustomField());
        // Only the URL decides between the no-settings message and the list, so with a URL but no
        // saved type or limit, those rows read "null".
        if(url == null) {
            viewContent.append(i18n.getText("alk.userPicker.no.settings"));
        } else {
            viewContent.append("<br />")
                    .append("<ul>")
                    .append("<li>").append(i18n.getText("alk.userPicker.url") +":").append(escapeHtml(url)).append("</li>")
                    .append("<li>").append(i18n.getText("alk.userPicker.urlType") +":").append(escapeHtml(urlType)).append("</li>")
                    .append("<li>").append(i18n.getText("alk.userPicker.rowLimit") +":").append(escapeHtml(rowLimit)).append("</li>")
                    .append("</ul>");
        }
        return viewContent.toString();
    }

    /**
     * String.valueOf maps null to "null", and the five markup characters become entities, so a&b
     * becomes a&amp;b.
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
        return "userPickerSettings";
    }

    public Object getConfigurationObject(Issue issue, FieldConfig config) {
        Map<String, Object> configurationObject = new HashMap<String, Object>();
        // Each of the three values may be null when it was not saved.
        configurationObject.put(USERPICKER_URL,  getUrl(config.getCustomField()));
        configurationObject.put(USERPICKER_URLTYPE,  getUrlType(config.getCustomField()));
        configurationObject.put(USERPICKER_ROWLIMIT,  getRowLimit(config.getCustomField()));
        return configurationObject;
    }

    public String getBaseEditUrl() {
        return "EditUserPickerSettingsAction.jspa";
    }

    public static String getUrl(CustomField _customField) {
        return (String) FieldConfigHelper.getExtendedConfiguration(_customField, USERPICKER_URL);
    }

    public static String getUrlType(CustomField _customField) {
        return (String) FieldConfigHelper.getExtendedConfiguration(_customField, USERPICKER_URLTYPE);
    }

    /**
     * The limit stays a string exactly as entered; nothing here checks that it is numeric.
     */
    public static String getRowLimit(CustomField _customField) {
        return (String) FieldConfigHelper.getExtendedConfiguration(_customField, USERPICKER_ROWLIMIT);
    }

}
