/*
 * Backs the edit page for the three user picker settings of a custom field. When the request sent
 * no URL, doExecute prefills url, urlType and rowLimit from UserPickerSettingsConfigItem. On a
 * Save with the localized save text and a valid token, it writes each value under its key with
 * GenericConfigManager, then redirects to the configure page.
 */
package com.garbelia.jira.issue.customfields.config.actions;

import com.garbelia.jira.issue.customfields.config.UserPickerSettingsConfigItem;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller for editing the User Picker settings of a custom field.
 */
public class EditUserPickerSettingsAction extends AbstractEditConfigurationItemAction {
    protected final GenericConfigManager genericConfigManager;
    private String url;
    private String urlType;
    private String rowLimit;

    private static final long serialVersionUID = 1L;

    public EditUserPickerSettingsAction(GenericConfigManager _genericConfigManager) {
        this.genericConfigManager = _genericConfigManager;
    }

    @SupportedMethods(RequestMethod.GET)
    protected String doExecute() throws Exception {
        // The URL alone decides prefilling: a request that sends a URL but no row limit keeps
        // rowLimit null, and a save then stores null for it.
        if(getUrl() == null) {
            setUrl(UserPickerSettingsConfigItem.getUrl(getFieldConfig().getCustomField()));
            setUrlType(UserPickerSettingsConfigItem.getUrlType(getFieldConfig().getCustomField()));
            setRowLimit(UserPickerSettingsConfigItem.getRowLimit(getFieldConfig().getCustomField()));
        }
        String saveValue = getText("common.words.save");
        String save = request.getParameter("Save");
        // Each of the three values is written separately, null included, keyed by the custom
        // field's id.
        if (save != null && save.equals(saveValue) && isAtlTokenValid()) {
            log.debug("write value to props");
            genericConfigManager.update(UserPickerSettingsConfigItem.USERPICKER_URL, getFieldConfig().getCustomField().getId(), this.url);
            genericConfigManager.update(UserPickerSettingsConfigItem.USERPICKER_URLTYPE, getFieldConfig().getCustomField().getId(), this.urlType);
            genericConfigManager.update(UserPickerSettingsConfigItem.USERPICKER_ROWLIMIT, getFieldConfig().getCustomField().getId(), this.rowLimit);
            setReturnUrl(getCustomFieldConfigureUrl());
            return getRedirect("not used");
        }
        return INPUT;
    }

    /**
     * Choices for the request type, returned as a new list on every call, in this order.
     */
    public List<String> getUrlTypes() {
        List<String> urlTypes = new ArrayList<String>();
        urlTypes.add("GET");
        urlTypes.add("POST");
        return  urlTypes;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlType() {
        return this.urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getRowLimit() {
        return this.rowLimit;
    }

    public void setRowLimit(String rowLimit) {
        this.rowLimit = rowLimit;
    }

}
