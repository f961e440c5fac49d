/*
 * Backs the edit page for a custom field's parent fields: it offers the system searchable fields
 * plus custom fields as choices, and it saves the chosen ids. The chosen ids arrive as one
 * comma-separated string through setParentFieldIds(String) or setSelectedParentFieldIds, which
 * split it with ParentFieldConfigItem.listOf. When no valid save is requested, doExecute shows the
 * form preloaded with the saved fields. When the Save button and a valid token are present, it
 * stores the id list under the key ParentFieldConfigItem reads, then redirects to the field's
 * configure page.
 */
package com.garbelia.jira.issue.customfields.config.actions;

import com.garbelia.jira.issue.customfields.config.ParentFieldConfigItem;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * A controller for editing the parent fields of a custom field.
 */
public class EditParentFieldAction extends AbstractEditConfigurationItemAction {
	private final FieldManager fieldManager;
    private final CustomFieldManager customfieldManager;
    protected final GenericConfigManager genericConfigManager;
    /**
     * Saved fields shown as preselected in the form; set only when the request brought no ids.
     */
    private List<Field> parentFields;
    /**
     * Ids submitted in the request, or null when none were sent.
     */
    private List<String> parentFieldIds;

    private static final long serialVersionUID = 1L;

    public EditParentFieldAction(FieldManager _fieldManager, CustomFieldManager _customfieldManager, GenericConfigManager _genericConfigManager) {
        this.fieldManager = _fieldManager;
        this.customfieldManager = _customfieldManager;
        this.genericConfigManager = _genericConfigManager;
    }

    @SupportedMethods(RequestMethod.GET)
    protected String doExecute() throws Exception {
        // Saved fields are loaded for preselection only when no ids came in; parentFieldIds itself
        // is never filled from storage, so a save stores only what the request submitted.
        if(getParentFieldIds() == null) {
            setParentFields(ParentFieldConfigItem.getParentFields(getFieldConfig().getCustomField()));
        }
        // The Save parameter must equal the localized text of the save word, so the form's button
        // label has to come from the same key; the token check runs last.
        String saveValue = getText("common.words.save");
        String save = request.getParameter("Save");
        if (save != null && save.equals(saveValue) && isAtlTokenValid()) {
            log.debug("write value to props");
            // Stores the list under the custom field's id; ParentFieldConfigItem reads it back
            // through FieldConfigHelper with the same key.
            genericConfigManager.update(ParentFieldConfigItem.PARENT_FIELD_IDS, getFieldConfig().getCustomField().getId(), this.parentFieldIds);
            setReturnUrl(getCustomFieldConfigureUrl());
            return getRedirect("not used");
        }
        return INPUT;
    }

    /**
     * System searchable fields come first, then custom fields, each group in its own source order.
     */
    public List<Field> getAllFields() {
        List<Field> allFields = new ArrayList<Field>();
        allFields.addAll(getFields());
        allFields.addAll(getCustomFields());
        return allFields;
    }
    /**
     * A custom field is dropped when its type's class is a listed class or a subclass of one; with
     * the empty list returned here, every custom field passes.
     */
    public List<CustomField> getCustomFields() {
        final List<Class<? extends CustomFieldType<?, ?>>> unsupportedCustomFieldTypes = getUnsupportedCustomFieldTypes();
        final List<CustomField> customFieldObjects = customfieldManager.getCustomFieldObjects();
        Predicate predicate = new Predicate() {
            public boolean evaluate(Object _customField) {
                CustomField customField = (CustomField) _customField;
                CustomFieldType customFieldType = customField.getCustomFieldType();
                for (Class cftClass : unsupportedCustomFieldTypes) {
                    if (cftClass.isAssignableFrom(customFieldType.getClass())) {
                        return false;
                    }
                }
                return true;
            }
        };
        List<CustomField> validCustomFieldObjects = new ArrayList<CustomField>(customFieldObjects.size());
        // Collects the matching fields into the presized list, keeping source order.
        CollectionUtils.select(customFieldObjects, predicate, validCustomFieldObjects);
        return validCustomFieldObjects;
    }
    public List<Class<? extends CustomFieldType<?, ?>>> getUnsupportedCustomFieldTypes() {
        return new ArrayList<Class<? extends CustomFieldType<?, ?>>>();
    }
    public List<Field> getFields() {
        final List<Class> unsupportedFieldTypes = getUnsupportedFieldTypes();
        Set fields = fieldManager.getSystemSearchableFields();
        Predicate predicate = new Predicate() {
            public boolean evaluate(Object _field) {
                Field field = (Field) _field;
                for (Class fieldClass : unsupportedFieldTypes) {
                    if (fieldClass.isAssignableFrom(field.getClass())) {
                        return false;
                    }
                }
                return true;
            }
        };
        List<Field> validFieldObjects = new ArrayList<Field>(fields.size());
        CollectionUtils.select(fields, predicate, validFieldObjects);
        return validFieldObjects;
    }
    public List<Class> getUnsupportedFieldTypes() {
        return new ArrayList<Class>();
    }

	public List<String> getParentFieldIds() {
		return this.parentFieldIds;
	}

	public void setParentFieldIds(List<String> _parentFieldIds) {
		this.parentFieldIds = _parentFieldIds;
	}

	/**
	 * Comma-separated ids such as "summary,priority" become [summary, priority].
	 */
	public void setParentFieldIds(String _parentFieldIds) {
		this.parentFieldIds = ParentFieldConfigItem.listOf(_parentFieldIds);
	}

	public List<Field> getParentFields() {
		return this.parentFields;
	}

	public void setParentFields(List<Field> parentFields) {
		this.parentFields = parentFields;
	}

	public void setSelectedParentFieldIds(String selectedParentFieldIds) {
		this.setParentFieldIds(selectedParentFieldIds);
	}

}
