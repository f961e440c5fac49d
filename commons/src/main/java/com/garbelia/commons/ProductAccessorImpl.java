package com.garbelia.commons;

/**
 * Product component accessor implementation.
 *
 */
public class ProductAccessorImpl implements ProductAccessor
{
	/**
	 * This implementation never requires a license.
	 */
	@Override public boolean doesRequireLicense() {return false;}
}
