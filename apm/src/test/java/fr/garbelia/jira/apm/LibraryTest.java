/*
 * Calls the helpers of the license client library directly: product choice by
 * AbstractProductAccessor, calls through ProductProxy, JSON beans, property sets, module
 * descriptor lookup, issuer key path resolution, license extras, and the text of the validations
 * exception. Only the proxy and descriptor tests install the test product on the host from
 * HostTestBase; the others need no plug-in. Products for the accessor are dynamic proxies that
 * answer only from their key and two flags, so each choice can be traced from the installed and
 * valid flags alone.
 */
package fr.garbelia.jira.apm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.opensymphony.module.propertyset.PropertySet;

import de.schlichtherle.license.LicenseContentValidationsException;

import fr.garbelia.jira.apm.api.accessor.AbstractProductAccessor;
import fr.garbelia.jira.apm.api.content.ExtraWrapper;
import fr.garbelia.jira.apm.api.manager.LicenceConstants;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.api.product.ProductProxy;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;
import fr.garbelia.jira.apm.client.descriptor.ProductLicenseModuleDescriptor;
import fr.garbelia.jira.apm.client.license.storer.ClientIssuerKeysPathResolver;
import fr.garbelia.jira.apm.json.JSONable;
import fr.garbelia.jira.apm.json.JsonBeanHelper;
import fr.garbelia.jira.apm.json.exception.MapperException;
import fr.garbelia.jira.apm.testproduct.TestProduct;
import fr.garbelia.jira.apm.util.FileHelper;
import fr.garbelia.jira.apm.util.PluginHelper;
import fr.garbelia.jira.apm.util.PropertySetUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the library calls the products use. */
class LibraryTest extends HostTestBase {

  /**
   * isLicenseInstalled and isLicenseValid return the given flags, and every other method returns
   * the key, so getPluginKey gives the key.
   */
  private static Product product(String _key, boolean _installed, boolean _valid) {
    return (Product) Proxy.newProxyInstance(Product.class.getClassLoader(), new Class<?>[] {Product.class},
        (proxy, method, args) -> switch (method.getName()) {
          case "isLicenseInstalled" -> _installed;
          case "isLicenseValid" -> _valid;
          default -> _key;
        });
  }

  /** A product accessor over the given candidates; with one, its default product. */
  static class Accessor extends AbstractProductAccessor {
    /**
     * The list is kept by reference, so candidates a test adds after construction are seen by
     * later getProduct calls.
     */
    final List<Product> candidates;
    Accessor(List<Product> _candidates) { super(null); candidates = _candidates; }
    @Override protected Product getDefaultProduct() { return candidates.get(0); }
    /**
     * With exactly one candidate, the base class's list is used, which the test expects to yield
     * the default product, candidates.get(0); with more, the given list is used as is.
     */
    @Override public List<Product> getCandidateProducts() { return candidates.size() == 1 ? super.getCandidateProducts() : candidates; }
    /**
     * Validity is taken from the chosen product, and the verbose flag is ignored.
     */
    @Override public boolean isLicenseValid() { return getProduct().isLicenseValid(); }
    @Override public boolean isLicenseValid(boolean _verbose) { return isLicenseValid(); }
  }

  @Test
  void productAccessorTakesTheLastValidThenTheLastInstalledCandidate() {
    // a and b have no installed license, so getProduct gives null and keeps nothing; after c and d
    // are added, c is the only installed candidate and, since none installed is valid, it is
    // chosen and then kept even once e appears.
    List<Product> candidates = new ArrayList<>(List.of(product("a", false, false), product("b", false, true)));
    Accessor accessor = new Accessor(candidates);
    assertNull(accessor.getProduct(), "no candidate with an installed license: nothing, and not kept");
    candidates.addAll(List.of(product("c", true, false), product("d", false, false)));
    assertEquals("c", accessor.getProduct().getPluginKey());
    candidates.add(product("e", true, true));
    assertEquals("c", accessor.getProduct().getPluginKey(), "kept once found");

    // Among the installed v1, i and v2, the last valid one, v2, wins; n is valid but not
    // installed, so it is skipped.
    Accessor byValidity = new Accessor(List.of(product("v1", true, true), product("i", true, false), product("v2", true, true), product("n", false, true)));
    assertEquals("v2", byValidity.getProduct().getPluginKey());
    // A lone candidate is returned through the default product even with no license installed.
    Product only = product("only", false, false);
    assertSame(only, new Accessor(List.of(only)).getProduct());
  }

  @Test
  void productProxyCallsTheObjectOfAnotherClassAndRethrowsItsOwnErrors() throws Exception {
    // The proxy calls the TestProduct bean by method name, across the class boundary; after
    // uninstalling, isEvaluationLicense fails inside the target, and the proxy rethrows that
    // NullPointerException as is.
    installTestProduct();
    TestProduct product = host.plugins.get("test.product").getContext().getBean(TestProduct.class);
    Product proxy = ProductProxy.newInstance(product, TestProduct.class, host.component(EventPublisher.class));
    assertEquals("test.product", proxy.getPluginKey());
    assertFalse(proxy.isLicenseValid(false));
    host.uninstall("test.product");
    assertThrows(NullPointerException.class, proxy::isEvaluationLicense);
  }

  @Test
  void jsonBeansAndJsonables() throws Exception {
    // A single helper parses maps, lists, maps of maps and beans from JSON text.
    JsonBeanHelper json = JsonBeanHelper.getInstance(null);
    assertEquals(Map.of("a", 1), json.getBeanMap(String.class, Integer.class, "{\"a\":1}"));
    assertEquals(List.of(Map.of("a", 1)), json.getBeanList(Map.class, "[{\"a\":1}]"));
    assertEquals(Map.of("x", Map.of("a", 1)), json.getBeanHashMapOfHashMap(Integer.class, "{\"x\":{\"a\":1}}"));
    Named bean = json.getBean(Named.class, "{\"name\":\"n\"}");
    assertEquals("n", bean.name);
    // Text that is not JSON surfaces as MapperException.
    assertThrows(MapperException.class, () -> json.getBean(Named.class, "not json"));
    // count was never set, so toJson leaves it out.
    assertEquals("{\"name\":\"n\"}", bean.toJson(), "null properties are left out");
  }

  /**
   * Bean whose public fields are mapped by name, both from JSON and back to JSON.
   */
  public static class Named extends JSONable {
    public String name;
    public Integer count;
  }

  @Test
  void propertySetsAreCreatedWithAGeneratedIdClonedAndReadAsMaps() throws Exception {
    // The map must be mutable: createPropertySet writes the generated id back into it under "id".
    Map<String, Object> params = new HashMap<>(Map.of("name", "n", "flag", true));
    PropertySet created = PropertySetUtil.createPropertySet("Thing", params);
    Long id = (Long) params.get("id");
    assertEquals("n", PropertySetUtil.getPropertySet("Thing", id).getString("name"));

    // Cloning copies every entry under a new id and leaves the source set unchanged.
    PropertySet cloned = PropertySetUtil.clonePropertySet("Thing", created);
    Map<?, ?> clone = PropertySetUtil.getPropertyAsMap(cloned);
    assertNotEquals(id, clone.get("id"));
    assertEquals(Map.of("id", clone.get("id"), "name", "n", "flag", true), clone);
    assertEquals(Map.of("id", id, "name", "n", "flag", true), PropertySetUtil.getPropertyAsMap(created));
  }

  @Test
  void moduleDescriptorsOfAllPluginsByDescriptorClass() {
    installTestProduct();
    // Searches every plug-in for descriptors of the given class; only the test product's
    // test-product-license matches, and an unrelated class finds none.
    PluginHelper helper = new PluginHelper(host.component(PluginAccessor.class));
    Collection<ModuleDescriptor<ProductInfoProvider>> descriptors =
        helper.getModuleDescriptorsOfAllPlugins(ProductLicenseModuleDescriptor.class, ProductInfoProvider.class);
    assertEquals(List.of("test-product-license"), descriptors.stream().map(ModuleDescriptor::getKey).toList());
    assertTrue(helper.getModuleDescriptorsOfAllPlugins(String.class, Object.class).isEmpty());
  }

  @Test
  void issuerKeysAreReadFromAFileFirstThenFromTheClassPath(@TempDir File _dir) throws Exception {
    ClientIssuerKeysPathResolver resolver = new ClientIssuerKeysPathResolver();
    File tmp = new File(System.getProperty("java.io.tmpdir"));
    // A relative name resolves under java.io.tmpdir, an absolute path is taken as is, and null
    // falls back to tempKeyStore under tmpdir.
    assertEquals(new File(tmp, "keys"), resolver.getKeyStoreRootFolder("keys"));
    assertEquals(_dir, resolver.getKeyStoreRootFolder(_dir.getPath()));
    assertEquals(new File(tmp, "tempKeyStore"), resolver.getKeyStoreRootFolder(null));
    // The effective path is the keysPair folder under the given root, absolute and ending with a
    // separator; "p" and "s" do not appear in it.
    assertEquals(new File(_dir, "keysPair").getAbsolutePath() + File.separator, resolver.getEffectiveStorePath("p", _dir.getPath(), "s"));

    File store = new File(_dir, "product.keystore");
    Files.writeString(store.toPath(), "store");
    // The store name, then the same name under the next path.
    try (InputStream in = resolver.resolveInputStreamFromPaths(List.of("product.keystore", _dir.getPath()), List.of())) {
      assertEquals("store", new String(in.readAllBytes()));
    }
    // When no file matches, the name is looked up through the given class loaders, here finding
    // host.json among the test resources.
    try (InputStream in = resolver.resolveInputStreamFromPaths(List.of("host.json"), List.of(LibraryTest.class.getClassLoader()))) {
      assertTrue(new String(in.readAllBytes()).contains("B1C2-D3E4-F5G6-H7I8"));
    }
    // A name found neither as a file nor on any class loader gives null.
    assertNull(resolver.resolveInputStreamFromPaths(List.of("no.keystore"), List.of()));
    // The key file is read back as its raw bytes.
    assertArrayEquals("store".getBytes(), FileHelper.loadLicenseKey(store));
  }

  @Test
  void extraWrapperReadsTheExtrasOfALicense() {
    // An empty map means commercial, not an evaluation, maintenance not passed, and no modules.
    Map<String, Object> extra = new HashMap<>();
    ExtraWrapper wrapper = new ExtraWrapper(extra);
    assertTrue(wrapper.isCommercial(), "commercial unless said otherwise");
    assertFalse(wrapper.isEvaluation());
    assertFalse(wrapper.isMaintenanceDatePassed());
    assertEquals(List.of(), wrapper.getModules());
    // The wrapper reads the same map, so these entries apply at once: the string "TRUE" counts as
    // evaluation, Boolean false as non-commercial, a String array gives the modules, and a
    // maintenance end at epoch is passed.
    extra.putAll(Map.of(ExtraWrapper.IS_EVALUATION_LICENSE, "TRUE", ExtraWrapper.IS_COMMERCIAL_LICENSE, false,
        ExtraWrapper.MODULES, new String[] {"a", "b"}, ExtraWrapper.MAINTENANCE_END_DATE, new Date(0)));
    assertTrue(wrapper.isEvaluation());
    assertFalse(wrapper.isCommercial());
    assertTrue(wrapper.isMaintenanceDatePassed());
    assertEquals(List.of("a", "b"), wrapper.getModules());
    // Each status is appended with "<br />" before it, so two statuses give two breaks.
    wrapper.addLicenseStatus("A");
    wrapper.addLicenseStatus("B");
    assertEquals("<br />A<br />B", wrapper.getLicenseStatus());
    // A null map is rejected at construction.
    assertThrows(IllegalArgumentException.class, () -> new ExtraWrapper(null));
  }

  /**
   * The subclass reaches the constants of LicenceConstants for use in the test below.
   */
  static class Keys extends LicenceConstants {
    static final String SUBJECT = EXC_INVALID_SUBJECT;
    static final String NOT_YET_VALID = EXC_LICENSE_IS_NOT_YET_VALID;
  }

  @Test
  void validationsExceptionMessageListsErrorsThenWarnings() {
    // The first argument decides the entry and its kind: the not-yet-valid key is listed among
    // warnings and the invalid-subject key among errors, whatever list is passed as the second
    // argument.
    LicenseContentValidationsException exception = new LicenseContentValidationsException();
    exception.addRootCause(Keys.NOT_YET_VALID, List.of(Keys.NOT_YET_VALID));
    exception.addRootCause(Keys.SUBJECT, List.of(Keys.NOT_YET_VALID));
    assertEquals(List.of(Keys.SUBJECT), exception.getErrorMessages());
    assertEquals(List.of(Keys.NOT_YET_VALID), exception.getWarningMessages());
    // The message has four lines: an errors heading and its text, then a warnings heading and its
    // text; the two texts are non-empty and differ.
    String[] lines = exception.getLocalizedMessage().split("\n");
    assertEquals(4, lines.length);
    assertEquals("Error Messages :", lines[0]);
    assertEquals("Warning Messages :", lines[2]);
    assertFalse(lines[1].isEmpty() || lines[3].isEmpty() || lines[1].equals(lines[3]));
  }
}
