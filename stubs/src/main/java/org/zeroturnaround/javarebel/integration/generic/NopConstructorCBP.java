// Stand-in for the agent's plug-in SDK: adds a no-arg constructor.
package org.zeroturnaround.javarebel.integration.generic;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewConstructor;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class NopConstructorCBP extends JavassistClassBytecodeProcessor {
  private static final NopConstructorCBP INSTANCE = new NopConstructorCBP();

  public static NopConstructorCBP getInstance() {
    return INSTANCE;
  }

  /** Throws javassist's DuplicateMemberException when the class has one already. */
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addConstructor(CtNewConstructor.defaultConstructor(ctClass));
  }
}
