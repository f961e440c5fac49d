package fr.garbelia.jira.apm.testproduct;

import com.atlassian.event.api.EventPublisher;

import fr.garbelia.jira.apm.client.product.DefaultProduct;

/** The licensed product component of the test plug-in (its classes are the test classes). */
public class TestProduct extends DefaultProduct {

  /**
   * The event publisher is handed to DefaultProduct unchanged.
   */
  public TestProduct(EventPublisher _eventPublisher) {
    super(_eventPublisher);
  }
}
