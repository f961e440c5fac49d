// Stand-in host (not Jira): Jira's own services that the license client uses, each answer computed
// from the host's data: the logged-in user, global permissions, projects, Jira's license and its
// active users, property sets and their sequences, XSRF tokens, the build and the page's resources.
package standin;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.extras.api.LicenseType;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.license.DefaultLicenseDetails;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.jira.license.LicenseCountService;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import io.atlassian.fugue.Option;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.core.entity.GenericDelegator;

/** Registered once per host; its answers come from the running host. */
public class HostJira implements JiraAuthenticationContext, GlobalPermissionManager, ProjectManager, JiraLicenseManager,
    JiraLicenseService, LicenseCountService, JiraPropertySetFactory, GenericDelegator, XsrfTokenGenerator, BuildUtilsInfo,
    PageBuilderService, ServiceManager, ListenerManager {

  /** Jira's services answer for the running host, also to the components that kept them in a static field. */
  private static Host host() {
    return Host.get();
  }

  @Override
  public ApplicationUser getLoggedInUser() {
    return HostUser.of(host().loggedInUser);
  }

  @Override
  public boolean isLoggedInUser() {
    return getLoggedInUser() != null;
  }

  @Override
  public I18nHelper getI18nHelper() {
    return host().i18n.getInstance(getLoggedInUser());
  }

  @Override
  public Locale getLocale() {
    return getI18nHelper().getLocale();
  }

  /** Held through a group of the user; system administrators also administer. */
  @Override
  public boolean hasPermission(GlobalPermissionKey _permissionKey, ApplicationUser _user) {
    // A null user holds no permission here, while Jira also checks what it grants to anonymous
    // users.
    HostData.User user = _user == null ? null : host().data.user(_user.getName());
    if (user == null || !user.active) {
      return false;
    }
    List<String> groups = new ArrayList<>(host().data.globalPermissions.getOrDefault(_permissionKey.getKey(), List.of()));
    if (_permissionKey == GlobalPermissionKey.ADMINISTER) {
      groups.addAll(host().data.globalPermissions.getOrDefault(GlobalPermissionKey.SYSTEM_ADMIN.getKey(), List.of()));
    }
    return user.groups.stream().anyMatch(groups::contains);
  }

  private static Project project(HostData.Project _project) {
    return _project == null ? null : new Project() {
      @Override
      public Long getId() {
        return _project.id;
      }

      @Override
      public String getKey() {
        return _project.key;
      }

      @Override
      public String getName() {
        return _project.name;
      }
    };
  }

  @Override
  public Project getProjectObj(Long _id) {
    return project(host().data.projects.stream().filter(p -> p.id.equals(_id)).findFirst().orElse(null));
  }

  @Override
  public Project getProjectObjByKey(String _key) {
    return project(host().data.projects.stream().filter(p -> p.key.equals(_key)).findFirst().orElse(null));
  }

  @Override
  public List<Project> getProjectObjects() {
    return host().data.projects.stream().map(HostJira::project).collect(Collectors.toList());
  }

  /** Jira's license covers Jira Software, with the data's user limit (negative: unlimited). */
  @Override
  public Option<LicenseDetails> getLicense(ApplicationKey _key) {
    if (!ApplicationKeys.SOFTWARE.equals(_key)) {
      return Option.none();
    }
    HostData.License license = host().data.license;
    Map<ApplicationKey, Integer> limits = new LinkedHashMap<>();
    limits.put(_key, license.maximumNumberOfUsers);
    return Option.some(new DefaultLicenseDetails(LicenseType.valueOf(license.licenseType), license.licenseString, limits));
  }

  @Override
  public String getServerId() {
    return host().data.license.serverId;
  }

  @Override
  public int totalBillableUsers() {
    // Every active user counts here; Jira counts only active users with access to an application.
    return (int) host().data.users.stream().filter(u -> u.active).count();
  }

  @Override
  public PropertySet buildCachingPropertySet(String _entityName, Long _entityId) {
    return host().propertySets.computeIfAbsent(_entityName + "#" + _entityId, key -> {
      MemoryPropertySet propertySet = new MemoryPropertySet();
      propertySet.init(new HashMap<>(), new HashMap<>());
      return propertySet;
    });
  }

  @Override
  public Long getNextSeqId(String _entityName) {
    return host().sequences.merge(_entityName, 10000L, (last, one) -> last + 1);
  }

  @Override
  public String generateToken(HttpServletRequest _request) {
    // The request is ignored, so every caller gets the host's one token; Jira ties its token to
    // the request's cookie.
    return host().web.xsrfToken();
  }

  @Override
  public String getVersion() {
    return host().data.buildVersion;
  }

  @Override
  public Date getCurrentBuildDate() {
    return host().buildDate;
  }

  @Override
  public WebResourceAssembler assembler() {
    return () -> new RequiredResources() {
      @Override
      public RequiredResources requireWebResource(String _moduleCompleteKey) {
        host().requiredResources.add(_moduleCompleteKey);
        return this;
      }
    };
  }

  /** The stand-in host runs no Jira services of its own: there is nothing to reload. */
  @Override
  public void refreshAll() {
  }

  /** The stand-in host has no Jira listeners of its own: there is nothing to reload. */
  @Override
  public void refresh() {
  }
}
