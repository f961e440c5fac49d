package fr.garbelia.jira.apm.client.rest;

/**
 * The base of the RESTful resources.
 */
public abstract class AbstractResource {

    /**
     * Shared helper; subclasses use it for checks such as assertAdministrator.
     */
    protected final ResourcesHelper resourcesHelper;

    public AbstractResource(ResourcesHelper _resourcesHelper) {
        this.resourcesHelper = _resourcesHelper;
    }
}
