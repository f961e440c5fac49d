/*
 * Represents the plugin as an apm product whose license check consults the UPM-backed
 * LicenseChecker first and the inherited AbstractProduct check second. Other code reaches the
 * container-built instance through getInstance, which looks up the ProductAccessor OSGi service.
 */
package fr.garbelia.jira.alkpf;

import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.apm.client.product.AbstractProduct;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

public class Product extends AbstractProduct {

    private LicenseChecker licenseChecker;

    public Product(
        EventPublisher _eventPublisher,
        LicenseManagerDirectory _licenseManagerDirectory,
        LicenseChecker _licenseChecker) {
        super(_eventPublisher);
        this.licenseChecker = _licenseChecker;
    }

    public static Product getInstance() {
        ProductAccessor productAccessor =
            (ProductAccessor) ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);
        return productAccessor.getProduct();
    }

    @Override
    public boolean isLicenseValid(final boolean _verbose) {
        // Passing false only silences the second evaluation, because LicenseChecker still logs
        // once. The inherited check runs, with the caller's verbosity, only when the UPM license
        // is missing or invalid.
        boolean isValid = licenseChecker.validateLicense(false);
        if (!isValid) {
            isValid = super.isLicenseValid(_verbose);
        }
        return isValid;
    }
}
