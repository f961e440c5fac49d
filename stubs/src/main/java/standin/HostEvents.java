// Stand-in host (not Jira): the event publisher, calling each registered listener's
// @EventListener methods whose one parameter accepts the event.
package standin;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HostEvents implements EventPublisher {

  private final List<Object> listeners = new ArrayList<>();

  @Override
  public void register(Object _listener) {
    if (!listeners.contains(_listener)) {
      listeners.add(_listener);
    }
  }

  @Override
  public void unregister(Object _listener) {
    listeners.remove(_listener);
  }

  @Override
  public void publish(Object _event) {
    // Every matching method is called at once on the publishing thread, even for events Atlassian
    // Events would dispatch asynchronously.
    for (Object listener : new ArrayList<>(listeners)) {
      for (Method method : listener.getClass().getMethods()) {
        if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
            && method.getParameterTypes()[0].isInstance(_event)) {
          try {
            method.invoke(listener, _event);
          } catch (InvocationTargetException e) {
            System.err.println("Listener " + method + " failed: " + e.getCause());
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
  }
}
