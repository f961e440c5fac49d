/*
 * Stores and fetches ProductLicense rows through Active Objects. It can create, update and delete
 * a row, and look one up by id, by product key, or by product key together with license
 * controller. Every lookup runs an ao.find query and reduces the array it gets back: single
 * lookups return the first row or null, and the collection lookup returns null instead of an empty
 * list. Update reloads the stored row by id before copying fields onto it.
 */
package fr.garbelia.jira.apm.client.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import fr.garbelia.jira.apm.client.ao.ProductLicense;

import java.util.Collection;

import net.java.ao.DBParam;
import net.java.ao.Query;

/**
 * Service for ProductLicense
 */

public class ProductLicenseService {

  private final ActiveObjects ao;

  /**
   * Construct an Instance
   *
   * @param _ao the Active Object
   */
  public ProductLicenseService(ActiveObjects _ao) {
    // Rejects a null ActiveObjects at construction, so later calls can dereference ao without
    // checks.
    this.ao = Preconditions.checkNotNull(_ao);
  }

  public ProductLicense createProductLicense(String _productKey, String _licenseController, String _licenseKey) {

    // No validation key is passed at creation; updateProductLicense is the method that copies one
    // onto the row.
    return ao.create(
      ProductLicense.class,
      new DBParam(ProductLicense.PRODUCT_KEY, _productKey),
      new DBParam(ProductLicense.LICENSE_KEY, _licenseKey),
      new DBParam(ProductLicense.LICENSE_CONTROLLER, _licenseController));
  }

  public ProductLicense updateProductLicense(ProductLicense _productLicense){
    // The argument must be non-null and carry the id of an existing row. Fields are copied onto
    // the freshly read row, so a stale instance can serve as the source. If no row has that id,
    // nothing is written and null is returned.
    final ProductLicense productLicense = getProductLicense(_productLicense.getId());
    if(productLicense != null){
      productLicense.setProductKey(_productLicense.getProductKey());
      productLicense.setLicenseKey(_productLicense.getLicenseKey());
      productLicense.setLicenseController(_productLicense.getLicenseController());
      productLicense.setValidationKey(_productLicense.getValidationKey());
      productLicense.setLicenseKey(_productLicense.getLicenseKey());
      // Setter changes on an Active Objects entity reach the database only when save() is called.
      productLicense.save();
    }
    return productLicense;
  }

  public void deleteProductLicense(ProductLicense _productLicense) {
    // A null argument is ignored rather than passed to ao.delete.
    if (_productLicense != null) {
      ao.delete(_productLicense);
    }
  }

  /**
   * Looks up only licenses whose controller is GARBELIA_LICENSE_CONTROLLER; UPM-controlled rows need
   * the two-argument form.
   */
  public ProductLicense getProductLicense(String _productKey) {
    return getProductLicense(_productKey, ProductLicense.GARBELIA_LICENSE_CONTROLLER);
  }

  public ProductLicense getProductLicense(String _productKey, String _licenseController) {

    // The query has no ordering, so when several rows share the product key and controller, the
    // database decides which one comes back first.
    final ProductLicense[] productLicenses = ao.find(
      ProductLicense.class,
      Query.select().
        where("PRODUCT_KEY = ? and LICENSE_CONTROLLER = ? ", _productKey, _licenseController));

    if (productLicenses != null && productLicenses.length != 0) {
      return productLicenses[0];
    }
    return null;
  }

  public ProductLicense getProductLicense(Long _id) {

    final ProductLicense[] productLicenses = ao.find(
      ProductLicense.class,
      Query.select().
        where("ID= ?", _id));

    if (productLicenses != null && productLicenses.length != 0) {
      return productLicenses[0];
    }
    return null;
  }

  public Collection<ProductLicense> getProductLicenses(String _productKey) {

    // Rows come back ordered by ID. When nothing matches, the result is null rather than an empty
    // collection, so callers must null-check it.
    final ProductLicense[] productLicenses = ao.find(
      ProductLicense.class,
      Query.select().
        where("PRODUCT_KEY= ?", _productKey).
        order(ProductLicense.ID));

    if (productLicenses != null && productLicenses.length != 0) {
      return Lists.newArrayList(productLicenses);
    }
    return null;
  }
}
