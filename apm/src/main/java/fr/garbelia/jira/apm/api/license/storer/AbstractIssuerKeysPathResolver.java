/*
 * Locates issuer key stores and opens streams on key files. getEffectiveStorePath builds on
 * getKeyStoreRootFolder, which resolves relative names against the subclass's getDefaultRootPath.
 * resolveInputStreamFromPaths tries each path on disk first, then as a class-loader resource
 * through getStreamAsResource and normalizePath, and returns the first stream it opens.
 */
package fr.garbelia.jira.apm.api.license.storer;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractIssuerKeysPathResolver implements IssuerKeysPathResolver {

    /** The logger */
    Logger log = Logger.getLogger(AbstractIssuerKeysPathResolver.class);

    /* (non-Javadoc)
     * @see fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver#getKeyStoreRootFolder(java.lang.String)
     */
    @Override
    public File getKeyStoreRootFolder(String _keyStoreRootFolderName) {

        // A null name falls back to the tempKeyStore folder under the default root; an absolute
        // name is kept as given.
        File keyStoreRootFolder = null;

        if (_keyStoreRootFolderName != null) {
            keyStoreRootFolder = new File(_keyStoreRootFolderName);

            // A relative name such as "keys" becomes "<default root>/keys".
            if (!keyStoreRootFolder.isAbsolute()) {
                keyStoreRootFolder = new File(
                    getDefaultRootPath(),
                    keyStoreRootFolder.getPath()
                );
            }

        } else {
            keyStoreRootFolder = new File(
                this.getDefaultRootPath(),
                ISSUER_KEYS_ROOTPATH
            );
        }

        return keyStoreRootFolder;
    }

    /* (non-Javadoc)
     * @see fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver#getEffectiveStorePath(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String getEffectiveStorePath(
            String _productKey,
            String _keyStorePath,
            String _keyStoreName) {

        // Only _keyStorePath shapes the result; "keysPair" and a trailing separator are appended
        // to its resolved root.
        File keyStoreRootFolder = getKeyStoreRootFolder(_keyStorePath);

        File keyStoreFolder = new File(
            keyStoreRootFolder, ISSUER_KEYSPAIR_PATH
        );

        return keyStoreFolder.getAbsolutePath()+File.separator;
    }

    /*
     * (non-Javadoc)
     * @see fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver#resolveInputStreamFromPaths(java.util.List, java.util.List)
     */
    @Override
    public InputStream resolveInputStreamFromPaths(List<String> _paths, List<ClassLoader> _classLoadersForResources) {

        // The thread's context class loader is always tried before the caller's loaders.
        List<ClassLoader> classLoadersForResources = Lists.newArrayList();
        classLoadersForResources.add(Thread.currentThread().getContextClassLoader());
        classLoadersForResources.addAll(_classLoadersForResources);

        List<Exception> exceptions = new ArrayList<Exception>();

        InputStream in = null;
        File file = null;

        // Starts empty so that the first file is just the first path.
        String previousPath = "";

        Iterator<String> itPath = _paths.iterator();
        // The loop ends at the first stream opened, or when the paths run out.
        while (itPath.hasNext() && in == null) {

            String path = itPath.next();

            // Each path is used as a parent of the previous file's path, so paths "a", "b", "c"
            // are tried as "a", "b/a" and "c/b/a".
            file = new File(path, previousPath);

            try {
                in = new FileInputStream(file);

            } catch (FileNotFoundException fnfe) {

                exceptions.add(fnfe);

                // Every loader is tried in turn; a later loader that finds the resource replaces
                // the stream from an earlier one.
                for (ClassLoader classLoader : classLoadersForResources) {

                    try {
                        // Resource names need forward slashes, so Windows separators are converted
                        // first.
                        String resourceName = normalizePath(file.getPath());

                        in = getStreamAsResource(classLoader, resourceName);

                    } catch (IOException ioe) {
                        exceptions.add(ioe);
                    }
                }
            }

            previousPath = file.getPath();
        }

        // Failures are printed only when no stream was found; otherwise the last file path tried
        // is logged.
        if (in == null && !exceptions.isEmpty()) {
            for (Exception exception : exceptions) {
                exception.printStackTrace();
            }
        } else if (file != null) {
            log.warn("Stream used from " + file.getPath());
        }

        return in;
    }

    /*
     * (non-Javadoc)
     * @see fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver#getStreamAsResource(java.lang.ClassLoader, java.lang.String)
     */
    @Override
    public InputStream getStreamAsResource(ClassLoader _classLoader, String _resourceName) throws IOException {
        URL url = _classLoader.getResource(_resourceName);

        // A missing resource becomes a FileNotFoundException, which the resolver loop catches as
        // an IOException.
        if (url == null) {
            throw new FileNotFoundException("File " + _resourceName + " not found "
                    +"in classpath");
        }

        URLConnection conn = url.openConnection();
        InputStream in = conn.getInputStream();

        return in;
    }

    /**
     * @param _path the path
     * @return the path with Unix formating
     */
    public String normalizePath(String _path) {
        // The regex matches a single backslash, so "a\b\c" becomes "a/b/c".
        return _path.replaceAll("\\\\", "/");
    }
}
