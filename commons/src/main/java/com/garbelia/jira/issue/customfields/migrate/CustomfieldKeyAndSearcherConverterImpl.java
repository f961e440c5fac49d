package com.garbelia.jira.issue.customfields.migrate;

import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.util.collect.MapBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class CustomfieldKeyAndSearcherConverterImpl implements CustomfieldKeyAndSearcherConverter {

    private final OfBizDelegator ofBizDelegator;

    public CustomfieldKeyAndSearcherConverterImpl(final OfBizDelegator _ofBizDelegator) {
	super();
	this.ofBizDelegator = _ofBizDelegator;
    }

    public Collection<Long> updateCustomFields(final String _oldCustomFieldKey, final String _newCustomFieldKey,
	    final CustomFieldSearcherMapper _mapper) {

	final Collection<Long> customfieldIds = new ArrayList<Long>();

	try {
	    
	    // Matches on the exact stored type key; an unknown key yields an empty list and nothing is
	    // changed.
	    final List<GenericValue> gvCustomfields = this.ofBizDelegator.findByAnd("CustomField", MapBuilder.<String, Object> singletonMap("customfieldtypekey", _oldCustomFieldKey));

	    if (!gvCustomfields.isEmpty()) {
		String customFieldTypeSearcher;
		String mappedCustomFieldSearcher;

		for (final GenericValue gvCustomfield : gvCustomfields) {

		    // The id is recorded before store(); a failing store throws, so no ids are returned then.
		    customfieldIds.add(gvCustomfield.getLong("id"));

		    // Update custom field type key 
		    gvCustomfield.set("customfieldtypekey", _newCustomFieldKey);

		    // Update custom field searcher key
		    customFieldTypeSearcher = (String) gvCustomfield.get("customfieldsearcherkey");
		    // A searcher with no mapping comes back null and overwrites the stored searcher key
		    // with null.
		    mappedCustomFieldSearcher = _mapper.getMappedCustomFieldSearcher(customFieldTypeSearcher);
		    gvCustomfield.set("customfieldsearcherkey", mappedCustomFieldSearcher);

		    // store changes
		    gvCustomfield.store();
		}
	    }

	} catch (final GenericEntityException e) {
	    // Entity errors reach the caller, so a partial run is not taken for a full one.
	    throw new IllegalStateException(e);
	}

	return customfieldIds;
    }
}
