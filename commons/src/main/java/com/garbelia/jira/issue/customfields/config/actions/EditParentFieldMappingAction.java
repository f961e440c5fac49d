/*
 * Backs the edit page that assigns a value to each parent field of a custom field and saves the
 * resulting map. Each request first loads the parent fields through ParentFieldConfigItem. Without
 * a valid save request, the form is prefilled with the stored mapping. Otherwise doSave builds a
 * new map from one request parameter per parent field id, stores it under the key
 * ParentFieldMappingConfigItem reads, and redirects to the configure page.
 */
package com.garbelia.jira.issue.customfields.config.actions;

import com.garbelia.jira.issue.customfields.config.ParentFieldConfigItem;
import com.garbelia.jira.issue.customfields.config.ParentFieldMappingConfigItem;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A controller for editing the mapping of the parent fields of a custom field.
 */
public class EditParentFieldMappingAction extends AbstractEditConfigurationItemAction {
    protected final GenericConfigManager genericConfigManager;
    private List<Field> parentFields;
    private Map<String, String> parentFieldMapping;

    private static final long serialVersionUID = 1L;

    public EditParentFieldMappingAction(FieldManager _fieldManager, CustomFieldManager _customfieldManager, GenericConfigManager _genericConfigManager) {
        this.genericConfigManager = _genericConfigManager;
    }

    @SupportedMethods(RequestMethod.GET)
    protected String doExecute() throws Exception {
        // Loaded on every request because both the form and doSave iterate over these fields.
        setParentFields(ParentFieldConfigItem.getParentFields(getFieldConfig().getCustomField()));
        if(isSaveRequested()){
            return doSave();
        } else {
            return prepareInput();
        }
    }

    protected boolean isSaveRequested() {
        String saveValue = getText("common.words.save");
        String save = request.getParameter("Save");
        // Requires the localized save text in the Save parameter and a matching token.
        return (save != null && save.equals(saveValue) && isAtlTokenValid());
    }

    protected String prepareInput() {
        setParentFieldMapping(ParentFieldMappingConfigItem.getParentFieldMapping(getFieldConfig().getCustomField()));
        return INPUT;
    }

    @SupportedMethods(RequestMethod.GET)
    protected String doSave() {
        parentFieldMapping = new HashMap<String, String>();
        for (Field parentField : getParentFields()) {
            parentFieldMapping.put(parentField.getId(), request.getParameter(parentField.getId()));
        }
        genericConfigManager.update(ParentFieldMappingConfigItem.PARENT_FIELD_MAPPING, getFieldConfig().getCustomField().getId(), parentFieldMapping);
        setReturnUrl(getCustomFieldConfigureUrl());
        return getRedirect("not used");
    }

    /**
     * Keeps the first value of each parameter array, so {a=[1,2]} gives {a=1}; an empty array
     * would throw.
     */
    private Map extractParams(Map _params) {
        Map map = new HashMap();
        for (Iterator iterator = _params.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) iterator.next();
            map.put(entry.getKey(), entry.getValue()[0]);
        }
        return map;
    }

    public void setParentFields(List<Field> _parentFields) {
        this.parentFields = _parentFields;
    }

    public List<Field> getParentFields() {
        return parentFields;
    }

    public void setParentFieldMapping(Map<String, String> map) {
        this.parentFieldMapping = map;
    }

    public Map<String,String> getParentFieldMapping() {
        return parentFieldMapping;
    }

}
