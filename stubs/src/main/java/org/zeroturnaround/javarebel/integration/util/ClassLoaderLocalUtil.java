// Stand-in for the agent's plug-in SDK.
package org.zeroturnaround.javarebel.integration.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ClassLoaderLocalUtil {
  private static final Map<ClassLoader, List<Object>> BOUND = new WeakHashMap<ClassLoader, List<Object>>();

  /** Keeps obj strongly reachable for as long as the class loader is. */
  public static synchronized <T> T bind(T obj, ClassLoader cl) {
    List<Object> objects = BOUND.get(cl);
    if (objects == null) {
      BOUND.put(cl, objects = new ArrayList<Object>());
    }
    objects.add(obj);
    return obj;
  }
}
