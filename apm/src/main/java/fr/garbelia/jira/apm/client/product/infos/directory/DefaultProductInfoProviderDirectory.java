/*
 * Keeps one list of product info providers, created empty on first request; providers are
 * registered by adding to that returned list, as no other method changes it.
 */
package fr.garbelia.jira.apm.client.product.infos.directory;

import fr.garbelia.jira.apm.api.product.infos.directory.ProductInfoProviderDirectory;
import fr.garbelia.jira.apm.api.product.infos.provider.ProductInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class DefaultProductInfoProviderDirectory implements ProductInfoProviderDirectory {

    private List<ProductInfoProvider> productInfoProviders;


    @Override
    public List<ProductInfoProvider> getProductInfoProviders() {
        if (productInfoProviders == null) {
            productInfoProviders = new ArrayList<ProductInfoProvider>();
        }
        return productInfoProviders;
    }
}
