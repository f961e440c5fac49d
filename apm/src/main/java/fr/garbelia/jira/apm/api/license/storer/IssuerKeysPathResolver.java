package fr.garbelia.jira.apm.api.license.storer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An interface which define how to choose a file.
 */
public interface IssuerKeysPathResolver {

    /** The Constant ISSUER_KEYS_ROOTPATH. */
    public static final String ISSUER_KEYS_ROOTPATH = "tempKeyStore";

    /** The Constant ISSUER_KEYSPAIR_PATH. */
    public static final String ISSUER_KEYSPAIR_PATH = "keysPair";

    /**
     * Gets the key store root folder.
     *
     * @param _keyStoreRootFolderName the key store root folder name
     * @return the key store root folder
     */
    public File getKeyStoreRootFolder(String _keyStoreRootFolderName);

    /**
     * Gets the default root path, against which relative key store paths are resolved.
     *
     * @return the default root path
     */
    public File getDefaultRootPath();

    /**
     * A parameterized method that create the path with the product Key in a proper way
     * e.g:
     * return String productKeyPrefix = _productKey.replaceAll("-", "") + "/";
     * or
     * return _productKey + "/";
     *
     * @param _productKey       The product corresponding of PIP
     * @param _keyStorePath     The store path defined
     * @param _keyStoreName     The key store name
     * @return                  The effective path
     */
    public String getEffectiveStorePath(String _productKey, String _keyStorePath, String _keyStoreName);

    /**
     * <p>A parameterized method that will will fetch from paths the file stream.</p>
     * <p>The paths will be fetched Using the following strategy:</p>
     * <ul>
     * <li>First try to get the file with each file input stream returned by paths.</li>
     * <li>if it fails, then try to get the resource file from the context class loader and the given class loaders.</li>
     * </ul>
     *
     * @param _paths the paths to try
     * @param _classLoadersForResources the additional class loaders used to look up resources
     * @return The InputStream on success and null otherwise
     */
    public InputStream resolveInputStreamFromPaths(List<String> _paths, List<ClassLoader> _classLoadersForResources);

    /**
     * <p>Try to get a file in a Jar RessourceStream. This method try to get the resource
     * and return the Input stream if found. Otherwise, a FileNotFoundException is thrown.<p>
     * <p>The classLoader can be use by iteration. So you can add all the classLoader
     * that your try to to use when you use all the Jar that contains resources.</p>
     *
     * @param _classLoader The class loader used to look up the resource.
     * @param _resourceName The String that define the File file name.
     * @return The InputStream on success
     * @throws IOException if the resource is not found or cannot be opened
     */
    public InputStream getStreamAsResource(ClassLoader _classLoader, String _resourceName) throws IOException;
}
