/*
 * Exposes a list of product info providers.
 */
package fr.garbelia.jira.apm.api.product.infos.directory;

import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;

import java.util.List;

public interface ProductInfoProviderDirectory  {
	
	List<ProductInfoProvider> getProductInfoProviders();
}
