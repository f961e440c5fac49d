// Stand-in host (not Jira): the i18n texts of the host and of the plug-ins' i18n resources, in a
// user's language when a resource has one, formatted with MessageFormat.
package standin;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class HostI18n implements I18nHelper.BeanFactory {

  private final List<Object[]> bundles = new ArrayList<>();

  HostI18n() {
    addBundle("standin.jira", HostI18n.class.getClassLoader());
  }

  void addBundle(String _location, ClassLoader _classLoader) {
    if (bundles.stream().noneMatch(bundle -> bundle[0].equals(_location.replace('.', '/')))) {
      bundles.add(new Object[] {_location.replace('.', '/'), _classLoader});
    }
  }

  private static Properties read(String _path, ClassLoader _classLoader) {
    Properties properties = new Properties();
    try (InputStream in = _classLoader.getResourceAsStream(_path)) {
      if (in != null) {
        properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return properties;
  }

  /** The text of a key in the locale's language, else the default one, else null. */
  String find(String _key, Locale _locale) {
    for (Object[] bundle : bundles) {
      // Only the locale's language is tried, so country files such as _pt_BR are never read,
      // unlike resource bundle lookup, which tries language and country before language alone.
      for (String path : new String[] {bundle[0] + "_" + _locale.getLanguage() + ".properties", bundle[0] + ".properties"}) {
        String text = read(path, (ClassLoader) bundle[1]).getProperty(_key);
        if (text != null) {
          return text;
        }
      }
    }
    return null;
  }

  @Override
  public I18nHelper getInstance(ApplicationUser _user) {
    HostData.User user = _user == null ? null : Host.get().data.user(_user.getName());
    return getInstance(user == null ? Locale.ENGLISH : Locale.forLanguageTag(user.locale));
  }

  @Override
  public I18nHelper getInstance(final Locale _locale) {
    return new I18nHelper() {
      @Override
      public String getText(String _key) {
        return getText(_key, new Object[0]);
      }

      @Override
      public String getText(String _key, Object... _parameters) {
        String pattern = find(_key, _locale);
        return pattern == null ? _key : new MessageFormat(pattern, _locale).format(_parameters);
      }

      @Override
      public Locale getLocale() {
        return _locale;
      }
    };
  }
}
