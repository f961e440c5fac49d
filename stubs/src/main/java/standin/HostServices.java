// Stand-in host (not Jira): registers Jira's own services in the host context.
package standin;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.plugin.webresource.JiraWebResourceManager;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.util.EmailFormatter;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;

public final class HostServices {

  private HostServices() {
  }

  static void registerAll(Host _host) {
    registerLicenseClientServices(_host);
    registerCommonsServices(_host);
  }

  /** What the license client and the licensed product call. */
  private static void registerLicenseClientServices(Host _host) {
    _host.register(EventPublisher.class, _host.events);
    _host.register(I18nHelper.BeanFactory.class, _host.i18n);
    _host.context.getBeanFactory().registerSingleton("jira", new HostJira());
    _host.context.getBeanFactory().registerSingleton("pluginSystem", new HostPluginSystem());
    _host.register(OsgiContainerManager.class, new HostOsgi());
  }

  /** What the commons call: fields, projects, roles, permissions, user search. */
  private static void registerCommonsServices(Host _host) {
    _host.context.getBeanFactory().registerSingleton("fields", new HostFields(_host));
    _host.context.getBeanFactory().registerSingleton("projects", new HostProjects(_host));
    _host.context.getBeanFactory().registerSingleton("userSearch", new HostUserSearch(_host));
    // These four services are registered as bodies that override nothing, in place of Jira's
    // working services.
    _host.register(EmailFormatter.class, new EmailFormatter() { });
    _host.register(UserFilterManager.class, new UserFilterManager() { });
    _host.register(JiraWebResourceManager.class, new JiraWebResourceManager() { });
    _host.register(ManagedConfigurationItemService.class, new ManagedConfigurationItemService() { });
  }
}
