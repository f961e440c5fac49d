// Stand-in host (not Jira): a user of the host's data as Jira's ApplicationUser.
package standin;

import com.atlassian.jira.user.ApplicationUser;

public class HostUser implements ApplicationUser {

  private final HostData.User user;

  public HostUser(HostData.User _user) {
    user = _user;
  }

  /** The user of that name, or null. */
  public static HostUser of(String _name) {
    HostData.User user = _name == null ? null : Host.get().data.user(_name);
    return user == null ? null : new HostUser(user);
  }

  /**
   * Key and username are both the name here, whereas Jira's key is a separate id that may differ.
   */
  @Override
  public String getKey() {
    return user.name;
  }

  @Override
  public String getName() {
    return user.name;
  }

  @Override
  public String getUsername() {
    return user.name;
  }

  @Override
  public String getDisplayName() {
    return user.displayName;
  }

  @Override
  public String getEmailAddress() {
    return user.email;
  }

  @Override
  public boolean isActive() {
    return user.active;
  }

  @Override
  public boolean equals(Object _other) {
    return _other instanceof ApplicationUser && ((ApplicationUser) _other).getKey().equals(getKey());
  }

  @Override
  public int hashCode() {
    return getKey().hashCode();
  }

  @Override
  public String toString() {
    return user.name;
  }
}
