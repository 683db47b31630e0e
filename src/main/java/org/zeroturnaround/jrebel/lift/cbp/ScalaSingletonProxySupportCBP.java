package org.zeroturnaround.jrebel.lift.cbp;

import java.io.UnsupportedEncodingException;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.Modifier;
import org.zeroturnaround.bundled.javassist.bytecode.DuplicateMemberException;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.generic.NopConstructorCBP;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.lift.ScalaSingletonUtil;

/**
 * Rewires Scala singleton objects so that public instance calls are delegated
 * to the current MODULE$ instance.
 */
public final class ScalaSingletonProxySupportCBP implements ClassBytecodeProcessor {

  private final ClassBytecodeProcessor processor = new TargetProcessor();

  static {
    // force initialization of ScalaSingletonUtil
    ScalaSingletonUtil.isSingleton(Object.class);
  }

  public ScalaSingletonProxySupportCBP() {
    // run the processing path once with empty bytecode
    process(getClass().getClassLoader(), "", new byte[0]);
  }

  @Override
  public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
    try {
      // ISO-8859-1 maps each byte to exactly one char and never fails to decode. So the "MODULE$"
      // byte sequence shows up as a substring exactly when it is present in the bytecode.
      String contents = new String(bytecode, "ISO-8859-1");
      // cheap string search before loading the class
      if (!contents.contains("MODULE$")) {
        return bytecode;
      }

      return processor.process(cl, classname, bytecode);
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support ISO-8859-1.
      throw new RuntimeException(e);
    }
  }

  public int priority() {
    return 1;
  }

  private static class TargetProcessor extends CacheAwareJavassistClassBytecodeProcessor {

    public boolean acceptPathAsClass(String path) {
      // accept all paths, the class is checked for relevance when processed
      return true;
    }

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
      // only classes that look like Scala singletons are patched
      if (ScalaSingletonUtil.isSingleton(ctClass)) {

        // ensure class is not final
        ctClass.setModifiers(ctClass.getModifiers() & ~Modifier.FINAL);

        // ensure there is a no-arg constructor
        try {
          NopConstructorCBP.getInstance().process(cp, cl, ctClass);
        } catch (DuplicateMemberException e) {
          // already a no-arg ctor
        }

        // ensure field 'MODULE$' is not final
        try {
          CtField moduleField = ctClass.getField("MODULE$");
          // Without FINAL, MODULE$ can be reassigned to a newer instance that the calls are
          // forwarded to.
          moduleField.setModifiers(moduleField.getModifiers() & ~Modifier.FINAL);
        } catch (Exception e) {
          // ignored
        }

        // delegate public instance calls to the current MODULE$ instance
        CtMethod[] ctMethods = ctClass.getDeclaredMethods();
        for (int i = 0; i < ctMethods.length; i++) {
          CtMethod method = ctMethods[i];

          // has return type ?
          boolean hasReturnType = method.getReturnType() != CtClass.voidType;

          // public instance methods only
          if (!Modifier.isStatic(method.getModifiers())
              && Modifier.isPublic(method.getModifiers())) {
            try {
              // For a String-returning foo this builds "if (MODULE$ != null && MODULE$ != this)
              // {return (java.lang.String)  MODULE$.foo($$);}". The "this" check stops the current
              // instance from calling itself forever, and $$ forwards all arguments.
              String code = "if (MODULE$ != null && MODULE$ != this) {"
                  + (hasReturnType ? "return (" + method.getReturnType().getName() + ")" : "")
                  + "  MODULE$." + method.getName() + "($$);"
                  + (hasReturnType ? "" : "return;") + "}";
              method.insertBefore(code);
            } catch (Exception e) {
              // Only this method stays unpatched, and the loop goes on with the rest.
              LoggerFactory.getInstance()
                  .prefix("Lift")
                  .log("Warning: couldn't rewire method '" + method.getName() + "' of class '"
                      + ctClass.getName() + "'");
            }
          }
        }
      }
    }
  }

}
