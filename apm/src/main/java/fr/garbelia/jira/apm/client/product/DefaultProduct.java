/*
 * Concrete product that adds nothing to AbstractProduct; with the one-argument constructor
 * DefaultProduct's own class, or its subclass, becomes the component class.
 */
package fr.garbelia.jira.apm.client.product;

import com.atlassian.event.api.EventPublisher;

public class DefaultProduct extends AbstractProduct {

	public DefaultProduct(EventPublisher _eventPublisher, Class<?> _componentClazzOfPlugin) {
		super(_eventPublisher, _componentClazzOfPlugin);
	}


	/**
	 * @see fr.garbelia.jira.apm.client.product.AbstractProduct#AbstractProduct(com.atlassian.event.api.EventPublisher)
	 */
	public DefaultProduct(EventPublisher _eventPublisher) {
		super(_eventPublisher);
	}
}
