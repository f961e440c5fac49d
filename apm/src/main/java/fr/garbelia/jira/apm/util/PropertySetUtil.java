package fr.garbelia.jira.apm.util;

import com.atlassian.core.ofbiz.CoreFactory;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

/**
 * Toutes ces méthodes servent à sauver et recharger des entités
 * L'entité est manipulée via des collections, des propertySet ,des List etc 
 * 
 *
 */
public class PropertySetUtil {

	/**
	 * Arguments in the form expected by an OFBiz-backed property set.
	 */
	private static Map<String, Object> buildPropertySet(final String entityName,
			final Long entityId) {
		HashMap<String, Object> ofbizArgs = new HashMap<String, Object>();
		ofbizArgs.put("delegator.name", "default");
		ofbizArgs.put("entityName", entityName);
		ofbizArgs.put("entityId", entityId);
		return ofbizArgs;
	}

	/**
	 * Returns the caching property set of the given entity
	 * 
	 * <blockquote><pre>
	 * PropertySet evtPS = getPropertySet(entityName, id);
	 * evtPS.setLong("CONNECT_USER_ID", 15);
	 * </pre></blockquote>
	 * 
	 * @param _entityName
	 * @param _entityId
	 * @return
	 */
	public static PropertySet getPropertySet(final String _entityName, final Long _entityId) {
		// Caching property set: values may be served from memory rather than re-read.
		JiraPropertySetFactory propertySetFactory = ComponentAccessor.getComponentOfType(JiraPropertySetFactory.class);
    return propertySetFactory.buildCachingPropertySet(_entityName,_entityId);
	}

	/**
	 * @see #getPropertySet(String, Long)
	 * @param _entityName
	 * @param _entityId
	 * @return
	 */
	public static PropertySet getPropertySet(final String _entityName,
			final long _entityId) {
		// Boxes the primitive id to reuse the Long overload.
		return getPropertySet(_entityName, new Long(_entityId));
	}
	
	/**
	 * utiliser la séquence propre à l'entité
	 * @param _entityName
	 * @return next sequence id of the entity
	 */
	public static Long getNextSeqId(final String _entityName) {
		return CoreFactory.getGenericDelegator().getNextSeqId(_entityName);
	}

	/**
	 * Returns a new PropertySet of _entityName with same data but new Id
	 * @param _entityName
	 * @param _source
	 * @return PropertySet
	 */
	public static PropertySet clonePropertySet(final String _entityName,
			PropertySet _source) throws GenericEntityException {
		PropertySet cloned=PropertySetUtil
				.createPropertySet(_entityName, null);
		Long entityId = cloned.getLong("id");
		PropertySetManager.clone(_source, cloned);
		cloned.setLong("id", entityId);
		return cloned;
	}

	/**
	 * @param _propertySet
	 * @return Map
	 */
	public static Map getPropertyAsMap(PropertySet _propertySet) {
		Map<String, Object> map = new HashMap<String, Object>();

		for (Iterator iterator = _propertySet.getKeys()
				.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Object value = null;
			switch (_propertySet.getType(key)) {
			case PropertySet.BOOLEAN:
				value = _propertySet.getBoolean(key);
				break;
			case PropertySet.DATA:
				value = _propertySet.getData(key);
				break;
			case PropertySet.DATE:
				value = _propertySet.getDate(key);
				break;
			case PropertySet.DOUBLE:
				value = _propertySet.getDouble(key);
				break;
			case PropertySet.INT:
				// Primitive getters are autoboxed, so missing values appear as 0 or false rather
				// than null.
				value = _propertySet.getInt(key);
				break;
			case PropertySet.LONG:
				value = _propertySet.getLong(key);
				break;
			case PropertySet.OBJECT:
				value = _propertySet.getObject(key);
				break;
			case PropertySet.PROPERTIES:
				value = _propertySet.getProperties(key);
				break;
			case PropertySet.STRING:
				value = _propertySet.getString(key);
				break;
			case PropertySet.TEXT:
				value = _propertySet.getText(key);
				break;
			case PropertySet.XML:
				value = _propertySet.getXML(key);
				break;
			default:
				value = null;
				break;
			}
			map.put(key, value);
		}

		return map;
	}

	/**
	 * Creates or updates a property set; new entries are persisted to the
	 * database
	 * 
	 * @param _entityName
	 * @param _params : Map<String, Object>; when it has no Long field "id",
	 *            a new id is generated and put into it.
	 * @return the property set of the entity
	 */
	public static PropertySet createPropertySet(final String _entityName,
			final Map _params) throws GenericEntityException {
		// A caller-supplied map is modified: a generated "id" is put into it.
		Map params = _params;
		Long entityId = null;
		if (params == null){
			params = new HashMap<String, Object>();
		}
		//quand le client initie l'id de l'entité on ne fait pas appel au générique
		entityId = (Long) params.get("id");
		if (entityId == null) {
			entityId = getNextSeqId(_entityName);
			params.put("id", entityId);
		} 
		// The "id" entry is also stored as a property, so the set records its own id.
		PropertySet ps = PropertySetUtil.getPropertySet(_entityName, entityId);

		for (Iterator iterator = params.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				ps.setBoolean(key, (Boolean) value);
			} else if (value instanceof Long) {
				ps.setLong(key, (Long) value);
			} else if (value instanceof Date) {
				ps.setDate(key, (Date) value);
			} else if (value instanceof Integer) {
				ps.setInt(key, (Integer) value);
			} else {
				// Any other type is stored as its toString; a null value throws
				// NullPointerException here.
				ps.setString(key, value.toString());
			}
		}
		return ps;
	}

}
