/*
 * Holds what a REST answer shows of an upgrade task: the constructor copies the task's runtime
 * class name, build number and short description into fields that JAXB marshals directly.
 */
package com.garbelia.commons.jira.rest.upgrade;

import com.atlassian.jira.upgrade.UpgradeTask;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What the REST answer shows of the upgrade task that ran
 */
@XmlRootElement
public class UpgradeTaskBean {

	@XmlElement
	private String className;

	@XmlElement
	private int buildNumber;

	@XmlElement
	private String shortDescription;

	public UpgradeTaskBean(UpgradeTask _upgradeTask) {
		// The name of the task's runtime class, not of the UpgradeTask interface.
		this.className = _upgradeTask.getClass().getName();
		this.buildNumber = _upgradeTask.getBuildNumber();
		this.shortDescription = _upgradeTask.getShortDescription();
	}
}
