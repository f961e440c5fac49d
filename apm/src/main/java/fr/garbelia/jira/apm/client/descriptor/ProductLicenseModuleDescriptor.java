/*
 * Reads a licensed product's settings from its module XML element and exposes them through a
 * ProductInfoProvider. init stores the attributes in fields and builds the list of product key
 * plus decoded dependency keys. It then asks LicenseManagerFactory for a license manager for the
 * provider, with or without a UPM checker name, and gives that manager the plugin's class loader.
 * Disabling the module removes the manager from LicenseManagerDirectory by plugin key. The
 * provider is an anonymous subclass, built lazily by getModule, that reads the same fields. The
 * fields must therefore be set before the provider is used, and some of its getters write defaults
 * back into them.
 */
package fr.garbelia.jira.apm.client.descriptor;

import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.Element;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;

import fr.garbelia.jira.apm.api.factory.LicenseManagerFactory;
import fr.garbelia.jira.apm.api.manager.PluginLicensesManager;
import fr.garbelia.jira.apm.api.product.infos.AbstractProductInfos;
import fr.garbelia.jira.apm.api.product.infos.PluginInfosImpl;
import fr.garbelia.jira.apm.api.product.infos.provider.AbstractProductInfoProvider;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Module descriptor declaring a licensed product and registering its license manager.
 */

public class ProductLicenseModuleDescriptor extends AbstractModuleDescriptor<ProductInfoProvider> {

  private static final Logger log = Logger.getLogger(ProductLicenseModuleDescriptor.class);

  /**
   * Built on the first getModule call and reused for the descriptor's lifetime.
   */
  private ProductInfoProvider productInfoProvider;
  /**
   * Holds the product key first, then each distinct decoded dependency key. It is filled in init
   * and handed out by the provider's getPluginsKeys.
   */
  private List<String> productModules;

  private String productKey;
  private String publicKeyPath;
  private String licenseKeyPath;
  private String publicKeyName;
  private String publicAlias;
  private String storedPassword;
  private String upmLicenseCheker;

  private String companyUrl;
  private String vendorUrl;
  private String supportUrl;
  private String documentationUrl;
  private String purchaseUrl;

  private LicenseManagerFactory licenseManagerFactory;
  private LicenseManagerDirectory licenseManagerDirectory;

  /**
   * Constructor
   *
   * @param _moduleFactory             the Module Factory
   * @param _licenseManagerFactory     the License Manager Factory
   * @param _licenseManagerDirectory   the License Manager Directory
   */
  public ProductLicenseModuleDescriptor(final ModuleFactory _moduleFactory,
                                        final LicenseManagerFactory _licenseManagerFactory,
                                        final LicenseManagerDirectory _licenseManagerDirectory) {
    super(_moduleFactory);
    licenseManagerFactory = _licenseManagerFactory;
    licenseManagerDirectory = _licenseManagerDirectory;
  }

  /**
   * @param _pluginLicenseChangeEvent the PluginLicense Modification Event
   */
  @EventListener
  public void handleEvent(PluginLicenseChangeEvent _pluginLicenseChangeEvent) {
    // Only logs the change at debug level; no license state is touched here.
    final String creationDate = _pluginLicenseChangeEvent.getLicense().getCreationDate().toString();
    final String pluginName = _pluginLicenseChangeEvent.getLicense().getPluginName();
    final String pluginKey = _pluginLicenseChangeEvent.getLicense().getPluginKey();

    log.debug("License for Plugin " + pluginName + "[" + pluginKey + "] created on " + creationDate + " just installed.");
  }

  @Override
  public void init(Plugin plugin, Element element) throws PluginParseException {
    // Base parsing runs before the custom attributes are read and before getModule builds the
    // provider whose getProductName calls getName.
    super.init(plugin, element);

    try {
      publicKeyName = element.attributeValue("publicKeyName");
      publicKeyPath = element.attributeValue("publicKeyPath");
      licenseKeyPath = element.attributeValue("licenseKeyPath");
      productKey = element.attributeValue("productKey");
      publicAlias = element.attributeValue("publicAlias");
      storedPassword = element.attributeValue("storedPassword");
      upmLicenseCheker = element.attributeValue("upmLicenseCheker");

      // Only productKey is required. Other absent attributes stay null: several provider getters
      // then fall back to superclass defaults, while the URL getters return null.
      if (productKey == null || productKey.equals("")) {
        throw new PluginParseException("'productKey' is mandatory");
      }
      companyUrl = element.attributeValue("companyUrl");
      vendorUrl = element.attributeValue("vendorUrl");
      supportUrl = element.attributeValue("supportUrl");
      documentationUrl = element.attributeValue("documentationUrl");
      purchaseUrl = element.attributeValue("purchaseUrl");

      // Must follow reading productKey, because getDependencies puts productKey at the head of the
      // list.
      productModules = getDependencies(element);

      PluginLicensesManager licenseManager;
      if (upmLicenseCheker == null) {
        // This getModule call builds the provider on first use, so every attribute above must
        // already be read. Without a upmLicenseCheker attribute, the factory overload without a
        // checker name is used.
        licenseManager = licenseManagerFactory.getLicenseManager(getModule(), true);
      } else {
        licenseManager = licenseManagerFactory.getLicenseManager(getModule(), upmLicenseCheker, true);
      }
      licenseManager.setPluginClassLoader(plugin.getClassLoader());

    } catch (Exception e) {
      log.error("Parse Error for PermissionModuleDescriptor", e);
    }
  }

  /**
   * Retrieve the product modules: the product key followed by the decoded keys of the dependencies
   *
   * @param element   the XML Element
   * @return          a non-null List of String
   * @throws PluginParseException     if an exception occurs accessing the given Element
   * @throws IllegalArgumentException if the element is null
   */
  private List<String> getDependencies(Element element) throws PluginParseException, IllegalArgumentException {
    if (element == null) {
      throw new IllegalArgumentException("Cannot parse productModule from null XML element");
    }

    final List<Element> elements = element.elements("dependency");
    // Capacity is the number of dependency elements plus one for the product key.
    final List<String> productModules = new ArrayList<>(elements.size() + 1);
    productModules.add(productKey);
    for (Element e : elements) {
      final String encodedPluginKey = e.attributeValue("key");
      String pluginKey = encodedPluginKey;
      // A dependency element without a key attribute makes decode throw NullPointerException,
      // which init's catch then swallows.
      pluginKey = decode(encodedPluginKey);
      // Duplicates are detected on the decoded key, including a dependency that decodes to the
      // product key itself. The first occurrence is kept; later ones only log a warning.
      if (productModules.contains(pluginKey)) {
        log.warn("Duplicate resource with key '" + pluginKey + "' found");
      } else {
        productModules.add(pluginKey);
      }
    }
    return productModules;
  }

  /**
   * Unwraps the value in three steps: Base64-decode, reverse the characters of the intermediate
   * text, then Base64-decode again. Both String conversions use the platform default charset.
   */
  private String decode(String _encodedPluginKey) {
    byte[] bytes = Base64.decodeBase64(_encodedPluginKey.getBytes());
    String s = new String(bytes);
    s = new StringBuilder(s).reverse().toString();
    bytes = Base64.decodeBase64(s.getBytes());
    final String decodedPluginKey = new String(bytes);
    return decodedPluginKey;
  }

  @Override
  public void disabled() {
    super.disabled();
    // Removes the entry by the owning plugin's key, not by productKey.
    licenseManagerDirectory.removeLicenseManager(getPluginKey());
  }

  private boolean isBase64(String _string) {
    // Matches whole strings made of 4-character Base64 groups, where the last group may end in one
    // or two '=' padding characters. An empty string does not match, because the final group is
    // mandatory.
    Pattern patternBase64 = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
    Matcher matcher = patternBase64.matcher(_string);
    return matcher.matches();
  }

  /**
   * The productInfoProvider in "public" mode, created on first use
   *
   * @return a productInfoProvider
   */
  @Override
  public ProductInfoProvider getModule() {
    // The provider is built once in public mode. Its getters read the descriptor fields on each
    // call, so later field values are still seen.
    if (productInfoProvider == null) {
      productInfoProvider = getProductInfoProvider("public");
    }
    return productInfoProvider;
  }

  /**
   * The product Info Provider
   *
   * @param _mode                the access mode
   * @return    the product Info Provider
   */
  private ProductInfoProvider getProductInfoProvider(final String _mode) {
    ProductInfoProvider productInfoProvider = null;
    try {
      productInfoProvider = new AbstractProductInfoProvider(_mode) {

        private AbstractProductInfos productInfos;

        @Override
        public String getProductName() {
          return ProductLicenseModuleDescriptor.this.getName();
        }

        @Override
        public String getProductKey() {
          return productKey;
        }

        @Override
        public String getPublicAlias() {
          // Unlike the store-related getters below, the default alias is not written back, so it
          // is recomputed on every call when the attribute is absent.
          if (publicAlias == null) {
            return super.getPublicAlias();
          }
          return publicAlias;
        }

        @Override
        public String getPublicKeyStoreName() {
          // On first call the superclass default is cached into the descriptor field. The
          // keys-pair path and license-key path getters below do the same.
          if (publicKeyName == null) {
            publicKeyName = super.getPublicKeyStoreName();
          }
          return publicKeyName;
        }

        @Override
        public String getKeysPairStorePath() {
          if (publicKeyPath == null) {
            publicKeyPath = super.getKeysPairStorePath();
          }
          return publicKeyPath;
        }

        @Override
        public String getLicenseKeyStorePath() {
          if (licenseKeyPath == null) {
            licenseKeyPath = super.getLicenseKeyStorePath();
          }
          return licenseKeyPath;
        }

        @Override
        public String getStorePwd() {
          // The stored password is decoded on every call; without the attribute the default applies.
          if (storedPassword != null) {
            // The attribute is decoded on every call; without it, the superclass default applies.
            return decode(storedPassword);
          }
          return super.getStorePwd();
        }

        @Override
        public String getCompanyUrl() {
          return companyUrl;
        }

        @Override
        public String getVendorName() {
          // Comes from the plugin's own information, not from an XML attribute.
          return plugin.getPluginInformation().getVendorName();
        }

        @Override
        public String getVendorUrl() {
          return vendorUrl;
        }

        @Override
        public String getSupportUrl() {
          return supportUrl;
        }

        @Override
        public String getDocumentationUrl() {
          return documentationUrl;
        }

        @Override
        public String getPurchaseUrl() {
          return purchaseUrl;
        }

        @Override
        protected AbstractProductInfos getProductInfos() {
          // Built once per provider. Its init adds one PluginInfosImpl per key that getPluginsKeys
          // returns.
          if (productInfos == null) {
            productInfos = new AbstractProductInfos() {
              @Override
              protected void init() {
                for (String pluginKey : getPluginsKeys()) {
                  addProductModules(new PluginInfosImpl(pluginKey));
                }
              }
            };
          }
          return productInfos;
        }

        @Override
        protected Collection<String> getPluginsKeys() {
          // Returns the descriptor's own list, which is null until init has run getDependencies.
          return productModules;
        }
      };

    } catch (Exception e) {
      // A construction failure is only printed, and the method returns null. Because the field
      // stays null, getModule will try to build the provider again on its next call.
      e.printStackTrace();
    }
    return productInfoProvider;
  }
}
