/*
 * Adapts an object of any class to LicenseChecker. The constructor looks up the object's public
 * no-argument methods by name once, and each interface call then invokes the matching method
 * reflectively. Lookup and invocation errors are printed and swallowed. A method that is not found
 * leaves its Method field null, and a failed invocation returns false or null. The constructor
 * also copies the object's pluginLicenseManager field into this proxy.
 */
package fr.garbelia.jira.apm.api.checker;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LicenseCheckerProxy implements LicenseChecker {

	final Object licenseChecker;

	private Method validateLicenseMethod;
	private Method isLicenseSetupMethod;
	private Method getPluginKeyMethod;
	private Method getPluginLicenseMethod;
	private PluginLicenseManager pluginLicenseManager;

	public LicenseCheckerProxy(final Object _licenseChecker) throws Exception {
		super();
		licenseChecker = _licenseChecker;
		initMethods();
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, not on its
	 * superclasses. setAccessible is needed because the field may be private. On any caught error,
	 * pluginLicenseManager stays null.
	 */
	private void initMethods() {
		final Class clazz = licenseChecker.getClass();
		validateLicenseMethod = initMethod(clazz, "validateLicense");
		isLicenseSetupMethod = initMethod(clazz, "isLicenseSetup");
		getPluginKeyMethod = initMethod(clazz, "getPluginKey");
		getPluginLicenseMethod = initMethod(clazz, "getPluginLicense");
		try {
			final Field pluginLicenseManagerField = clazz.getDeclaredField("pluginLicenseManager");
			pluginLicenseManagerField.setAccessible(true);
			pluginLicenseManager = (PluginLicenseManager) pluginLicenseManagerField.get(licenseChecker);
		} catch (final NoSuchFieldException e) {
			e.printStackTrace();
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passing null as the parameter types finds a public method with no arguments, including an
	 * inherited one. If the lookup fails, the result is null.
	 */
	private Method initMethod(final Class _clazz, final String _methdName) {
		Method m = null;
		try {
			m = _clazz.getMethod(_methdName, null);
		} catch (NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public boolean validateLicense() {
		// Starts as false, so an invocation that throws one of the caught exceptions reports an
		// invalid license.
		Boolean isValidated = false;
		try {
			isValidated = (Boolean) validateLicenseMethod.invoke(licenseChecker, null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return isValidated;
	}

	@Override
	public boolean isLicenseSetup() {
		// Defaults to false, so a failed call reports that no license is set up.
		Boolean isLicenseSetup = false;
		try {
			isLicenseSetup = (Boolean) isLicenseSetupMethod.invoke(licenseChecker, null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return isLicenseSetup;
	}

	@Override
	public String getPluginKey() {
		// Stays null when the invocation fails.
		String pluginKey = null;
		try {
			pluginKey = (String) getPluginKeyMethod.invoke(licenseChecker, null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return pluginKey;
	}

	@Override
	public PluginLicense getPluginLicense() {
		// Stays null when the invocation fails, so callers must allow for a missing license.
		PluginLicense pluginLicense = null;
		try {
			pluginLicense = (PluginLicense) getPluginLicenseMethod.invoke(licenseChecker, null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return pluginLicense;
	}

}
