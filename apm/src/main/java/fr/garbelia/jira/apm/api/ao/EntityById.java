/*
 * Base entity contract whose Long ID is an auto-incremented, non-null primary key, with its column
 * name given by ID.
 */
package fr.garbelia.jira.apm.api.ao;

import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

public interface EntityById {

	String ID = "ID";

	@AutoIncrement
	@NotNull
	@PrimaryKey(EntityById.ID)
	Long getId();

	void setId(Long id);
}
