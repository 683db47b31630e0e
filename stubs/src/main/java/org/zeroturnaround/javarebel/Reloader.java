// Stand-in for the agent's plug-in SDK: keeps the listeners the host sends class events to.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reloader {
  private final List<ClassEventListener> listeners = new CopyOnWriteArrayList<ClassEventListener>();

  public void addClassReloadListener(ClassEventListener listener) {
    listeners.add(listener);
  }

  /** Host side: tells every listener of an event on that class. */
  public void fireClassEvent(int eventType, Class klass) {
    for (ClassEventListener listener : listeners) {
      listener.onClassEvent(eventType, klass);
    }
  }
}
