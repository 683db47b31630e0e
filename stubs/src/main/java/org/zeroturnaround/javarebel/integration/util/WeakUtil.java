// Stand-in for the agent's plug-in SDK: wrappers that hold their target weakly.
package org.zeroturnaround.javarebel.integration.util;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.ClassEventListener;

public class WeakUtil {

  public static ClassEventListener weak(ClassEventListener listener) {
    final WeakReference<ClassEventListener> ref = new WeakReference<ClassEventListener>(listener);
    return new ClassEventListener() {
      public void onClassEvent(int eventType, Class klass) {
        ClassEventListener target = ref.get();
        if (target != null) {
          target.onClassEvent(eventType, klass);
        }
      }
    };
  }

  public static ClassBytecodeProcessor weak(ClassBytecodeProcessor processor) {
    final WeakReference<ClassBytecodeProcessor> ref = new WeakReference<ClassBytecodeProcessor>(processor);
    return new ClassBytecodeProcessor() {
      public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
        ClassBytecodeProcessor target = ref.get();
        return target == null ? bytecode : target.process(cl, classname, bytecode);
      }
    };
  }
}
