// Stand-in for the agent's plug-in SDK: keeps the processors the host runs on each class it loads.
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Integration {
  private final List<ClassBytecodeProcessor> processors = new CopyOnWriteArrayList<ClassBytecodeProcessor>();

  /** The flag is kept for the SDK's signature; the stand-in runs every processor alike. */
  public void addIntegrationProcessor(ClassBytecodeProcessor processor, boolean flag) {
    processors.add(processor);
  }

  /** Host side: runs every registered processor on the bytes of a class being defined. */
  public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
    for (ClassBytecodeProcessor processor : processors) {
      bytecode = processor.process(cl, classname, bytecode);
    }
    return bytecode;
  }
}
