package fr.garbelia.jira.apm;

import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import java.io.InputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;
import standin.HostData;

/**
 * Boots the stand-in host from the test data, with the license client loaded from its own
 * atlassian-plugin.xml and the framework started, as Jira does.
 */
public abstract class HostTestBase {

  protected Host host;

  @BeforeEach
  void bootHost() throws Exception {
    try (InputStream in = HostTestBase.class.getResourceAsStream("/host.json")) {
      host = Host.start(HostData.read(in));
    }
    host.install(HostTestBase.class.getResource("/atlassian-plugin.xml"));
    host.startFramework();
  }

  @AfterEach
  void stopHost() {
    for (String key : host.plugins.keySet().toArray(new String[0])) {
      host.uninstall(key);
    }
  }

  /** Installs the test product declaring its license in a product-license element. */
  protected void installTestProduct() {
    host.install(HostTestBase.class.getResource("/product/atlassian-plugin.xml"));
  }

  protected LicenseManagerDirectory directory() {
    return host.component(LicenseManagerDirectory.class);
  }
}
