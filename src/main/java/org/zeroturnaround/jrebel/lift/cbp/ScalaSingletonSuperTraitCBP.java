/*
 * Rewrites a class's bytecode with Javassist so that it gains a static logger field and a static
 * WeakHashMap field, and implements the ClassEventListener interface. It also inserts a call at
 * the start of its declared $init$ method that passes that map and the method's first argument to
 * ScalaSingletonUtil.createOrUpdateProxy.
 */
package org.zeroturnaround.jrebel.lift.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class ScalaSingletonSuperTraitCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // These imports must come before the field sources are compiled, since those sources use the
    // unqualified Logger and LoggerFactory names.
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");
    CtField loggerField = CtField.make("private static final Logger jrLogger = LoggerFactory.getInstance().productPrefix(\"Lift-ScalaSingletonSuperTrait\");", ctClass);
    ctClass.addField(loggerField);

    CtField proxiesField = CtField.make("private static final java.util.WeakHashMap MODULE$_PROXIES = new java.util.WeakHashMap();", ctClass);
    ctClass.addField(proxiesField);

    // The listener class is looked up once and cached
    ctClass.addInterface(cp.get((classEventListenerClass == null
        ? (classEventListenerClass = loadClass("org.zeroturnaround.javarebel.ClassEventListener"))
        : classEventListenerClass).getName()));

    // Javassist throws NotFoundException if the class declares no $init$, so process fails for
    // such classes.
    CtMethod initMethod = ctClass.getDeclaredMethod("$init$");
    // In Javassist source, $1 is the method's first parameter, and insertBefore runs this before
    // the original body.
    initMethod.insertBefore("org.zeroturnaround.jrebel.lift.ScalaSingletonUtil.createOrUpdateProxy(MODULE$_PROXIES, $1);");
  }

  /**
   * Stays null until the first process call fills it.
   */
  static Class classEventListenerClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an Error while keeping it as the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

}
