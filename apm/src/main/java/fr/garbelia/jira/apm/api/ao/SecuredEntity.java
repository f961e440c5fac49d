/*
 * Entity mixin linking a row to a permission scheme by a boxed Long id, which has no NotNull
 * annotation.
 */
package fr.garbelia.jira.apm.api.ao;

public interface SecuredEntity extends EntityById {

	String PERMISSION_SCHEME_ID = "PERMISSION_SCHEME_ID";

	Long getPermissionSchemeId();

	void setPermissionSchemeId(Long permissionSchemeId);
}
