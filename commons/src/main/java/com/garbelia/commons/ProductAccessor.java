package com.garbelia.commons;

/**
 * Product component accessor.
 *
 */
public interface ProductAccessor
{
	/**
	 * Whether the product needs a license.
	 */
	public boolean doesRequireLicense();
}
