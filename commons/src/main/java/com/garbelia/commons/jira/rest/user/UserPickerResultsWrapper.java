/*
 * Gathers user picker entries in the order they are added, plus a footer, for JAXB to marshal from
 * the fields. The list starts empty, so addUser needs no setup.
 */
package com.garbelia.commons.jira.rest.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Structure used for the result of a user picker search
 */
@XmlRootElement
public class UserPickerResultsWrapper
{
    @XmlElement
    private List<UserPickerBean> users = new ArrayList<UserPickerBean>();

    /**
     * Null until setFooter is called.
     */
    @XmlElement
    private String footer;

    public void addUser(UserPickerBean user)
    {
        users.add(user);
    }

    public void setFooter(String footer)
    {
        this.footer = footer;
    }
}
