// Stand-in for the agent's plug-in SDK.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  /** The class file of that class, or null when it is not visible. */
  URL getClassResource(String className);
}
