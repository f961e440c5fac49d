/*
 * Reads version and build information by reflection from a class loaded by name through a given
 * class loader; the factory returns null when the class cannot be found, so callers must check
 * before use.
 */
package fr.garbelia.jira.apm.util;

import com.atlassian.core.util.ClassLoaderUtils;

import java.lang.reflect.Method;
import java.util.Date;

public final class BuildUtilsWrapper {

	private Class buildUtilsClass;

	protected BuildUtilsWrapper(final Class _buildUtilsClass) {
		this.buildUtilsClass = _buildUtilsClass;
		return;
	}

	public static BuildUtilsWrapper getBuildUtilsWrapper(
			final String pluginBuildDateFQCN, final ClassLoader _classLoader) {

		BuildUtilsWrapper buildUtilsWrapper = null;
		try {
			Class pluginBuildDateClass = ClassLoaderUtils.loadClass(
					pluginBuildDateFQCN,_classLoader);
			buildUtilsWrapper = new BuildUtilsWrapper(pluginBuildDateClass);
		} catch (ClassNotFoundException e) {
			buildUtilsWrapper = null;
		}
		return buildUtilsWrapper;
	}

	public String getVersion() throws Exception {
		// A null parameter-type array selects the no-argument method, and a null target works only
		// for a static one; lookup or invocation failures propagate as the declared Exception.
		Method method = this.buildUtilsClass.getMethod("getVersion", null);
		return (String) method.invoke(null, null);
	}

	public Date getCurrentBuildDate() throws Exception {
		Method method = this.buildUtilsClass
				.getMethod("getCurrentBuildDate", null);
		return (Date) method.invoke(null, null);
	}

	public String getBuildInformation() throws Exception {
		Method method = this.buildUtilsClass
				.getMethod("getBuildInformation", null);
		return (String) method.invoke(null, null);
	}
}
