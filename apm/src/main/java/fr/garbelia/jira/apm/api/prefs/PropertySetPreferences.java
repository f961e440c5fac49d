package fr.garbelia.jira.apm.api.prefs;

import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.jira.apm.util.PropertySetUtil;

import java.util.prefs.AbstractPreferences;

/**
 * Root Preferences node, without children, whose values are kept as text in the Jira property
 * set named after the product.
 */
public class PropertySetPreferences extends AbstractPreferences {

    /** The entity id of the property set. */
    private static final Long ENTITY_ID = 1L;

    private final PropertySet propertySet;

    /**
     * Instantiates new preferences on the property set of the product.
     * @param _productName the product name, used as the property set entity name
     */
    public PropertySetPreferences(String _productName) {
        // super(null, "") makes this a root node, because AbstractPreferences requires a null
        // parent and an empty name for the root.
        super(null, "");
        propertySet = PropertySetUtil.getPropertySet(_productName, ENTITY_ID);
    }

    @Override
    protected void putSpi(String _key, String _value) {
        propertySet.setText(_key, _value);
    }

    @Override
    protected String getSpi(String _key) {
        // Returning null for a missing key makes AbstractPreferences.get fall back to the caller's
        // default value.
        return propertySet.exists(_key) ? propertySet.getText(_key) : null;
    }

    @Override
    protected void removeSpi(String _key) {
        propertySet.remove(_key);
    }

    @Override
    protected void removeNodeSpi() {
        // This root node has no children, so node removal is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String[] keysSpi() {
        // The cast is needed because getKeys returns a raw Collection.
        return (String[]) propertySet.getKeys().toArray(new String[0]);
    }

    @Override
    protected String[] childrenNamesSpi() {
        return new String[0];
    }

    @Override
    protected AbstractPreferences childSpi(String _name) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void syncSpi() {
    }

    @Override
    protected void flushSpi() {
    }
}
