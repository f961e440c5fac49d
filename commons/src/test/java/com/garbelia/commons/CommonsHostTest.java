package com.garbelia.commons;

import com.atlassian.jira.upgrade.UpgradeTask;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.io.InputStream;

import net.java.ao.Entity;

import org.junit.jupiter.api.BeforeEach;

import standin.Host;
import standin.HostData;
import standin.HostPlugin;

/**
 * Boots the stand-in host on the test data with the commons, a test plug-in (an AO entity and
 * upgrade tasks) and its module type; alice is logged in.
 */
public abstract class CommonsHostTest {

	protected Host host;
	protected HostPlugin commons;

	@BeforeEach
	void startHost() throws Exception {
		// The host data is read first; the stream is closed once the host has started.
		try (InputStream in = getClass().getResourceAsStream("/commons-data.json")) {
			host = Host.start(HostData.read(in));
		}
		// Install order: the commons, then the module type, then the test plug-in that uses it.
		// The framework starts only after all three are installed.
		commons = host.install(getClass().getResource("/atlassian-plugin.xml"));
		host.install(getClass().getResource("/test-types/atlassian-plugin.xml"));
		host.install(getClass().getResource("/test-plugin/atlassian-plugin.xml"));
		host.startFramework();
		// Every test starts as alice; set this to null or to another name to change the caller.
		host.loggedInUser = "alice";
	}

	/** An AO entity of the test plug-in. */
	public interface Thing extends Entity {
		String getName();
		void setName(String _name);
		Integer getFlags();
		void setFlags(Integer _flags);
	}

	/** The test plug-in's upgrade-task module type. */
	public static class UpgradeTaskDescriptor extends AbstractModuleDescriptor<UpgradeTask> {
		public UpgradeTaskDescriptor(ModuleFactory _moduleFactory) {
			super(_moduleFactory);
		}

		@Override
		public UpgradeTask getModule() {
			return moduleFactory.createModule(moduleClassName, this);
		}
	}

	/** An upgrade task counting its runs. */
	public static class CountingTask implements UpgradeTask {
		/**
		 * This is static and is never reset here, so a test that counts runs must zero it first.
		 */
		public static int runs;

		public int getBuildNumber() {
			return 7;
		}

		public String getShortDescription() {
			return "Counts its runs";
		}

		public void doUpgrade(boolean _setupMode) throws Exception {
			runs++;
		}
	}

	/** An upgrade task that fails. */
	public static class FailingTask extends CountingTask {
		/**
		 * Inherits the build number and description only; it throws before counting a run.
		 */
		@Override
		public void doUpgrade(boolean _setupMode) throws Exception {
			throw new Exception("Broken task");
		}
	}
}
