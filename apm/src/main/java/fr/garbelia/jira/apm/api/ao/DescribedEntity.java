/*
 * Entity mixin adding an optional description column, whose name is given by DESCRIPTION.
 */
package fr.garbelia.jira.apm.api.ao;

import javax.annotation.Nullable;

public interface DescribedEntity extends EntityById {

	String DESCRIPTION = "DESCRIPTION";

	@Nullable
	String getDescription();

	void setDescription(String description);
}
