/*
 * Entity mixin adding a required, non-null name column, named by NAME.
 */
package fr.garbelia.jira.apm.api.ao;

import net.java.ao.schema.NotNull;

public interface NamedEntity extends EntityById {

	String NAME = "NAME";

	@NotNull
	String getName();

	void setName(String name);
}
