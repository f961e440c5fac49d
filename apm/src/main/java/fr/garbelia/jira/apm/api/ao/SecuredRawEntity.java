/*
 * Combines the Active Objects RawEntity keyed by Long with SecuredEntity and adds no members.
 */
package fr.garbelia.jira.apm.api.ao;

import net.java.ao.RawEntity;

public interface SecuredRawEntity extends RawEntity<Long>, SecuredEntity {

}
