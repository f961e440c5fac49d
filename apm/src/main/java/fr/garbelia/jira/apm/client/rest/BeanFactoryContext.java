package fr.garbelia.jira.apm.client.rest;

import jakarta.ws.rs.core.UriInfo;

/**
 * The context providing information to the {@link BeanFactory}.
 */
public class BeanFactoryContext {

    private UriInfo uriInfo;

    private boolean expandOps = false;




    public BeanFactoryContext() {
    }

    public BeanFactoryContext(
            UriInfo _uriInfo) {
        this();
        this.uriInfo = _uriInfo;
    }

    public BeanFactoryContext(
            UriInfo _uriInfo,
            String _expand) {
        this(_uriInfo);
        this.setExpand(_expand);
    }

    /**
     * Specifies what should be expanded in the bean.
     *
     * @param _expand  the expand string, e.g. "operations"
     *
     * @return this context
     *
     * @see {@link #expandOps}
     */
    public BeanFactoryContext setExpand(String _expand){
        // Substring match, so "operations" anywhere in a comma list such as "foo,operations"
        // enables it; null disables it.
        this.expandOps = _expand != null && _expand.contains("operations");
        return this;
    }

    public String getExpand(){
        String expand = "";
        // Only "operations" is tracked, so the result is either "" or "operations," with a
        // trailing comma.
        expand += expandOps? "operations," : "";
        return expand;
    }

    /**
     * Determines whether the operations should be expanded in the beans.
     *
     * @param expandOps  <code>true</code> if the beans should have their availble operations fully calculated, <code>false</code> otherwise.
     */
    public BeanFactoryContext setExpandOps(boolean expandOps) {
        this.expandOps = expandOps;
        return this;
    }

    /**
     * @return the generated UriInfo from the originating request
     */
    public UriInfo getUriInfo() {
        return uriInfo;
    }
    
    
}
