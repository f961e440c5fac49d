/*
 * Resolves issuer key paths for the client side, taking the JVM temporary directory (the
 * java.io.tmpdir property) as the default root; all other resolution is inherited from the
 * abstract resolver.
 */
package fr.garbelia.jira.apm.client.license.storer;

import fr.garbelia.jira.apm.api.license.storer.AbstractIssuerKeysPathResolver;
import fr.garbelia.jira.apm.api.license.storer.IssuerKeysPathResolver;

import java.io.File;

public class ClientIssuerKeysPathResolver extends AbstractIssuerKeysPathResolver implements IssuerKeysPathResolver {

    @Override
    public File getDefaultRootPath() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

}
