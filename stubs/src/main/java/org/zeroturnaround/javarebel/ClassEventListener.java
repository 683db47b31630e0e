// Stand-in for the agent's plug-in SDK.
package org.zeroturnaround.javarebel;

public interface ClassEventListener {
  int EVENT_RELOADED = 1;

  void onClassEvent(int eventType, Class klass);
}
