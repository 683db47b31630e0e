// Stand-in for the agent's plug-in SDK.
package org.zeroturnaround.javarebel;

public interface ClassBytecodeProcessor {
  byte[] process(ClassLoader cl, String classname, byte[] bytecode);
}
