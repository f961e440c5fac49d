/*
 * Holds one found user's name, display name and HTML for JAXB, which reads the annotated fields
 * directly; the private no-argument constructor lets JAXB create an instance.
 */
package com.garbelia.commons.jira.rest.user;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Structure used by UserPickerResultsWrapper for each user found
 */
@XmlRootElement
public class UserPickerBean
{
    @XmlElement
    private String name;

    @XmlElement
    private String displayName;

    @XmlElement
    private String html;

    private UserPickerBean() { }

    public UserPickerBean(String name, String displayName, String html)
    {
        this.name = name;
        this.displayName = displayName;
        this.html = html;
    }
}
