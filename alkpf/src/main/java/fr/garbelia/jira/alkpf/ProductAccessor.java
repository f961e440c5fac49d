/*
 * Exposes the Product so that Product.getInstance can reach the instance the container built.
 */
package fr.garbelia.jira.alkpf;

public interface ProductAccessor {
    public Product getProduct();
}
