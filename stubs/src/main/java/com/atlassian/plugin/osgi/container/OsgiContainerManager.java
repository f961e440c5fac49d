// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.plugin.osgi.container;

import org.osgi.framework.Bundle;

public interface OsgiContainerManager {
  Bundle[] getBundles();
}
