package fr.garbelia.jira.apm.api.accessor;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.util.ErrorCollection;

import fr.garbelia.jira.apm.api.product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses and caches the product whose license governs this accessor.
 */
public abstract class AbstractProductAccessor implements LicensedProductAccessor {

	protected final EventPublisher eventPublisher;

	private Product product;

	public AbstractProductAccessor(final EventPublisher _eventPublisher) {
		super();
		eventPublisher = _eventPublisher;
	}

	protected abstract Product getDefaultProduct();

	/**
	 * Returns a list of candidate products.
	 * By default it returns a singleton list of default product returned by {@link AbstractProductAccessor#getDefaultProduct()}
	 * Override this method to return all products for which the service should try to get a valid application license
	 */
	public List<Product> getCandidateProducts() {
		// A fresh mutable list on each call, so callers may change it without touching later
		// results.
		List<Product> availableProducts = new ArrayList<>();
		availableProducts.add(getDefaultProduct());
		return availableProducts;
	}

	@Override
	public Product getProduct() {
		// Once a product is found it is cached for the accessor's lifetime; a null result is not
		// cached and is computed again on the next call.
		if (product == null) {
			Product licensedProduct = null; // last product with an installed license, valid or not
			List<Product> candidateProducts = getCandidateProducts();
			// if more than one candidate, take the last installed one with a valid license
			if (candidateProducts.size() > 1) {
				// Calls getCandidateProducts a second time, so an override should return the same
				// products on every call.
				for (Product availableProduct : getCandidateProducts()) {
					if (availableProduct.isLicenseInstalled()) {
						licensedProduct = availableProduct;
						if (availableProduct.isLicenseValid()) {
							product = availableProduct;
						}
					}
				}
			}
			else if (candidateProducts.size() == 1) {
				// A single candidate is taken without checking whether its license is installed or
				// valid.
				licensedProduct = candidateProducts.get(0);
			}
			// fallback, just return a licensed product
			if (product == null && licensedProduct != null) {
				product = licensedProduct;
			}
		}
		return product;
	}

	private Product getUnknownProduct() {
		// Reports no license at all, with null keys and messages, and checkLicense adds no errors.
		return new Product() {

			@Override
			public boolean isLicenseSetup() {
				return false;
			}

			@Override
			public boolean isLicenseSetup(boolean _verbose) {
				return false;
			}

			@Override
			public boolean isLicenseInstalled() {
				return false;
			}

			@Override
			public boolean isLicenseInstalled(boolean _verbose) {
				return false;
			}

			@Override
			public boolean isLicenseValid() {
				return false;
			}

			@Override
			public boolean isLicenseValid(boolean _verbose) {
				return false;
			}

			@Override
			public boolean isEvaluationLicense() {
				return false;
			}

			@Override
			public List<String> getLicensedPluginKeys() {
				return null;
			}

			@Override
			public String getPluginKey() {
				return null;
			}

			@Override
			public void checkLicense(ErrorCollection _errors) {
			}

			@Override
			public String getLicenseHtmlMessage(String _licensedOperationI18nKey) {
				return null;
			}
		};
	}
}
