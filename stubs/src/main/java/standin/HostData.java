// Stand-in host (not Jira): the host's data, read from a JSON data file.
package standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostData {

  /** A Jira user. */
  public static class User {
    public String name;
    public String displayName;
    public String email;
    public boolean active = true;
    public String locale = "en";
    public List<String> groups = new ArrayList<>();
  }

  /** A Jira project. */
  public static class Project {
    public Long id;
    public String key;
    public String name;
    /** Role name to its actors in the project; permission key to its holders. */
    public Map<String, Holders> roleActors = new LinkedHashMap<>();
    public Map<String, Holders> permissions = new LinkedHashMap<>();
  }

  /** Jira's own license. */
  public static class License {
    public String licenseType = "COMMERCIAL";
    public int maximumNumberOfUsers = -1;
    public String serverId;
    public String licenseString;
  }

  /** Who holds a role in a project or a project permission: users, groups and (for permissions) roles by name. */
  public static class Holders {
    public List<String> users = new ArrayList<>();
    public List<String> groups = new ArrayList<>();
    public List<String> roles = new ArrayList<>();
  }

  /** A project role. */
  public static class Role {
    public long id;
    public String name;
    public String description;
  }

  /** An issue of a project (by key). */
  public static class Issue {
    public long id;
    public String key;
    public String project;
    public String reporter;
    public String assignee;
  }

  /** A custom field, stored as an OfBiz CustomField row. */
  public static class CustomField {
    public long id;
    public String name;
    public String typeKey;
    public String searcherKey;
  }

  /** A field config scheme of a field: its field configs by issue type id ("" for all). */
  public static class FieldConfigScheme {
    public long id;
    public String field;
    public Map<String, Long> configs = new LinkedHashMap<>();
  }

  public List<Role> roles = new ArrayList<>();
  public List<Issue> issues = new ArrayList<>();
  public List<CustomField> customFields = new ArrayList<>();
  public List<FieldConfigScheme> fieldConfigSchemes = new ArrayList<>();
  /** Searchable system fields: id to name. */
  public Map<String, String> systemFields = new LinkedHashMap<>();
  /** Jira's application properties (jira.option.emailvisible...). */
  public Map<String, String> applicationProperties = new LinkedHashMap<>();
  public List<User> users = new ArrayList<>();
  public List<Project> projects = new ArrayList<>();
  /** Global permission key (ADMINISTER, SYSTEM_ADMIN, USER_PICKER...) to the groups holding it. */
  public Map<String, List<String>> globalPermissions = new LinkedHashMap<>();
  public License license = new License();
  public String buildVersion = "9.12.0";

  public static HostData read(InputStream _in) throws IOException {
    return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(_in, HostData.class);
  }

  public User user(String _name) {
    return users.stream().filter(u -> u.name.equals(_name)).findFirst().orElse(null);
  }
}
