// Stand-in for the agent's plug-in SDK: runs a processor on the class as javassist sees it.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.LoggerFactory;

public abstract class JavassistClassBytecodeProcessor implements ClassBytecodeProcessor {

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

  /** The new bytes; the given ones when nothing changed or the processor failed. */
  public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
    try {
      ClassPool cp = new ClassPool(true);
      if (cl != null) {
        cp.insertClassPath(new LoaderClassPath(cl));
      }
      CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
      process(cp, cl, ctClass);
      return ctClass.isModified() ? ctClass.toBytecode() : bytecode;
    } catch (Exception e) {
      LoggerFactory.getInstance().error(e);
      return bytecode;
    }
  }
}
