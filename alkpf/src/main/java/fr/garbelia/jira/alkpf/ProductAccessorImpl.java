/*
 * Holds the Product given at construction and returns that same instance on every call.
 */
package fr.garbelia.jira.alkpf;

public class ProductAccessorImpl implements ProductAccessor {

    private final Product product;

    public ProductAccessorImpl(Product product) {
        this.product = product;
    }

    @Override
    public Product getProduct() {
        return product;
    }

}
