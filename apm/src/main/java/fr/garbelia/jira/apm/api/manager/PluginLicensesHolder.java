package fr.garbelia.jira.apm.api.manager;

/**
 * Storage for license keys, stored and read as Strings by key.
 */
public interface PluginLicensesHolder {

    /**
     * Stores the value as a String at the key specified.
     * @param _key Key of the value which should be stored.
     * @param _value Value which should be stored.
     */
    void storeLicenseKey(String _key, String _value);

    /**
     * Reads the value as a String for the key specified.
     * @param _key Key of the value which should be read.
     * @return The stored value or null if it does not exist.
     */
    String readLicenseKey(String _key);
}
