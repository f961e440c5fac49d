// Stand-in for the Atlassian plug-in system's API (not the real one): only the members the plug-ins call.
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService {
  WebResourceAssembler assembler();
}
