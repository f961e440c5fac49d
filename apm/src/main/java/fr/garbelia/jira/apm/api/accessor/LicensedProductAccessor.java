/*
 * Contract for getting the licensed product and checking whether its license is valid, with a
 * variant that takes a verbose flag.
 */
package fr.garbelia.jira.apm.api.accessor;

import fr.garbelia.jira.apm.api.product.Product;

public interface LicensedProductAccessor {

	Product getProduct();

	boolean isLicenseValid();

	boolean isLicenseValid(boolean verbose);

}
