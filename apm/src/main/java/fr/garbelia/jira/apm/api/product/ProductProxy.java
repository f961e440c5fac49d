/*
 * Wraps an object in a dynamic proxy typed as Product, so callers can use it through that
 * interface. newInstance builds the handler, gathers the interfaces of the object's class chain
 * and creates the proxy. After that, every call on the proxy reaches invoke, which forwards it
 * reflectively to the wrapped object. The constructor also caches reflective handles for the
 * license queries, which the public helper methods call directly on the same object.
 */
package fr.garbelia.jira.apm.api.product;

import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProductProxy implements InvocationHandler {

	public Logger log = Logger.getLogger(ProductProxy.class);

	/**
	 * Target of every forwarded call and every cached method.
	 */
	private Object proxiedProduct;
	/**
	 * Class searched for the cached methods; its class loader also defines the proxy.
	 */
	private Class<?> proxiedProductClass;
	/**
	 * Fields ending in 1 hold the no-argument form, those ending in 2 the form taking one Boolean.
	 */
	private Method isLicenseSetupMethod1;
	private Method isLicenseSetupMethod2;
	private Method isLicenseInstalledMethod1;
	private Method isLicenseInstalledMethod2;
	private Method isLicenseValidMethod1;
	private Method isLicenseValidMethod2;
	private Method getLicensedPluginKeysMethod;
	private Method getPluginKeyMethod;

	public static Product newInstance(Object obj, Class<?> _productClazz,
			EventPublisher _eventPublisher) throws NoSuchMethodException,
			SecurityException {
		ProductProxy productProxy = new ProductProxy(obj, _productClazz, _eventPublisher);
		// Only interfaces declared directly along the object's class chain are proxied. They must
		// be visible from _productClazz's loader, or newProxyInstance throws
		// IllegalArgumentException. Product must be among them, or the cast below throws
		// ClassCastException.
		Collection<Class<?>> collOfInterfaces = getInterfaces(obj.getClass()).values();
		Class[] arrayOfInterfaces = (Class<?>[]) collOfInterfaces.toArray(new Class[0]);
		return (Product) Proxy.newProxyInstance(_productClazz.getClassLoader(),
				arrayOfInterfaces, productProxy);
	}

	private ProductProxy(Object obj, Class<?> _productClazz,
			EventPublisher _eventPublisher) throws NoSuchMethodException,
			SecurityException {
		this.proxiedProductClass = _productClazz;
		this.proxiedProduct = obj;

		initMethods();
	}

	/* Collects the interfaces directly implemented by a class and by its
	 * superclasses, keyed by interface name.
	 * Interfaces extended by those interfaces are not included.
	 */
	private static Map<String, Class<?>> getInterfaces(Class _class) {
		Map<String, Class<?>> interfaces = new HashMap<String, Class<?>>();
		for (Class<?> interfaceOfClass : _class.getInterfaces()) {
			interfaces.put(interfaceOfClass.getName(), interfaceOfClass);
		}
		// Recursion ends at Object, whose superclass is null; keying by name keeps one entry per
		// interface name.
		Class superclass = _class.getSuperclass();
		if (superclass != null) {
			interfaces.putAll(getInterfaces(superclass));
		}
		return interfaces;
	}

	/**
	 * Looks for a method declared on _class and then on each superclass up to _superClass,
	 * matching exact parameter types. It returns null if _class is not a subtype of _superClass,
	 * if no match exists by the time the walk reaches _superClass, or after a SecurityException.
	 * Methods inherited from above _superClass are never found.
	 */
	private Method getMethod(Class _superClass, Class _class, String _methodName,
			Class<?>... parameterTypes) {
		Method method = null;
		if (_superClass.isAssignableFrom(_class))
			try {
				try {
					method = _class.getDeclaredMethod(_methodName,
							parameterTypes);
				} catch (NoSuchMethodException e) {
					// Stops at _superClass so the walk never climbs past it; when both arguments
					// are equal, as in initMethods, only that one class is searched.
					if (_class != _superClass)
						method = getMethod(_superClass,
								_class.getSuperclass(), _methodName,
								parameterTypes);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		return method;
	}

	/**
	 * Same lookup, followed by setAccessible(true) so that a non-public match can be invoked
	 * reflectively.
	 */
	private Method getAccessibleMethod(Class _superClass, Class _class, String _methodName,
			Class<?>... parameterTypes) {
		Method method = getMethod(_superClass, _class, _methodName,
				parameterTypes);
		if (method != null)
			method.setAccessible(true);
		return method;
	}      

	/**
	 * Each lookup searches only what proxiedProductClass itself declares, and a name it does not
	 * declare leaves that field null. The verbose forms are matched on Boolean.class, so a
	 * declaration taking primitive boolean does not match. The helper methods below need their
	 * field non-null.
	 */
	private void initMethods() throws NoSuchMethodException,
			SecurityException {
		isLicenseSetupMethod1 = getMethod(proxiedProductClass, proxiedProductClass, "isLicenseSetup");
		isLicenseSetupMethod2 = getMethod(proxiedProductClass, proxiedProductClass, "isLicenseSetup", Boolean.class);
		isLicenseInstalledMethod1 = getMethod(proxiedProductClass, proxiedProductClass, "isLicenseInstalled");
		isLicenseInstalledMethod2 = getMethod(proxiedProductClass, proxiedProductClass, "isLicenseInstalled", Boolean.class);
		isLicenseValidMethod1 = getMethod(proxiedProductClass, proxiedProductClass, "isLicenseValid");
		isLicenseValidMethod2 = getMethod(proxiedProductClass, proxiedProductClass, "isLicenseValid", Boolean.class);
		getLicensedPluginKeysMethod = getMethod(proxiedProductClass, proxiedProductClass, "getLicensedPluginKey");
		getPluginKeyMethod = getMethod(proxiedProductClass, proxiedProductClass, "getPluginKey");
	}

	/**
	 * Every call on the proxy lands here, including equals, hashCode and toString, and is replayed
	 * on proxiedProduct with the same Method and arguments. This works because the proxy exposes
	 * only interfaces that the object's class implements.
	 */
	@Override
	public Object invoke(Object _proxyField, Method method, Object[] args)
			throws Throwable {
		Object result = null;
		try {
			try {
				result = method.invoke(proxiedProduct, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so the caller sees the wrapped object's own
				// exception.
				throw e.getTargetException();
			} catch (Exception e) {
				// Any other reflection failure becomes unchecked and keeps only its message.
				throw new RuntimeException(
						"unexpected invocation exception: " + e.getMessage());
			}
		} catch (Throwable e) {
			throw e;
		}
		return result;
	}

	/**
	 * Calls the cached handle directly on the wrapped object. A reflection failure is printed, and
	 * the result counts as false, as does a null or non-Boolean result, since Boolean.TRUE.equals
	 * is false for both.
	 */
	public boolean isLicenseSetup() {
		Object isLicenseSetup = null;
		try {
			isLicenseSetup = this.isLicenseSetupMethod1.invoke(this.proxiedProduct);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLicenseSetup);
	}

	/**
	 * Same pattern with the Boolean flag passed through; each license query below follows it.
	 */
	public boolean isLicenseSetup(Boolean _verbose) {
		Object isLicenseSetup = null;
		try {
			isLicenseSetup = this.isLicenseSetupMethod2.invoke(this.proxiedProduct, _verbose);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLicenseSetup);
	}

	public boolean isLicenseInstalled() {
		Object isLicenseSetup = null;
		try {
			isLicenseSetup = this.isLicenseInstalledMethod1.invoke(this.proxiedProduct);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLicenseSetup);
	}

	public boolean isLicenseInstalled(Boolean _verbose) {
		Object isLicenseSetup = null;
		try {
			isLicenseSetup = this.isLicenseInstalledMethod2.invoke(this.proxiedProduct, _verbose);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLicenseSetup);
	}

	public boolean isLicenseValid() {
		Object isLicenseSetup = null;
		try {
			isLicenseSetup = this.isLicenseValidMethod1.invoke(this.proxiedProduct);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLicenseSetup);
	}

	public boolean isLicenseValid(Boolean _verbose) {
		Object isLicenseSetup = null;
		try {
			isLicenseSetup = this.isLicenseValidMethod2.invoke(this.proxiedProduct, _verbose);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLicenseSetup);
	}

	public List<String> getLicensedPluginKeys() {
		List<String> licensedPluginKeys = null;
		try {
			// Unchecked cast of the reflective result; the method returns null when the call
			// fails.
			licensedPluginKeys = (List<String>) this.getLicensedPluginKeysMethod.invoke(this.proxiedProduct);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return licensedPluginKeys;
	}

	public String getPluginKey() {
		String pluginKey = null;
		try {
			pluginKey = (String) this.getPluginKeyMethod.invoke(this.proxiedProduct);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
		}
		return pluginKey;
	}
}
