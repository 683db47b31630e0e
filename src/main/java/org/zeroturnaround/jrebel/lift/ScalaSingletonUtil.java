/*
 * Recognises Scala singleton objects, as Javassist class descriptions or loaded classes, by a
 * no-argument constructor plus a MODULE$ field typed as the class itself, and builds a fresh
 * instance of a loaded singleton through that constructor.
 */
package org.zeroturnaround.jrebel.lift;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class ScalaSingletonUtil {

  public static final String MODULE_FIELD = "MODULE$";

  private static final Logger jrLogger = LoggerFactory.getInstance().productPrefix("Lift");

  public static boolean isSingleton(CtClass klass) {
    try {
      // Modules should have an empty constructor:
      klass.getDeclaredConstructor(new CtClass[0]);
      // Modules should have a field MODULE$ of their own type:
      CtField moduleField = klass.getDeclaredField(MODULE_FIELD);
      return moduleField.getType().equals(klass);
    } catch (Exception e) {
      // A missing constructor or field throws, so its absence counts as not a singleton.
      return false;
    }
  }

  public static boolean isSingleton(Class klass) {
    try {
      // Modules should have an empty constructor:
      klass.getDeclaredConstructor();
      // Modules should have a field MODULE$ of their own type:
      Field moduleField = klass.getDeclaredField(MODULE_FIELD);
      return moduleField.getType().equals(klass);
    } catch (Exception e) {
      return false;
    }
  }

  public static Object reinstantiateIfSingleton(Class klass) {
    if (isSingleton(klass)) {
      try {
        Constructor constructor = klass.getDeclaredConstructor();
        // Lets a private constructor be called.
        constructor.setAccessible(true);
        // The instance is only returned, not written into MODULE$.
        Object newInstance = constructor.newInstance();
        jrLogger.log("Re-instantiated singleton: " + klass);
        return newInstance;
      } catch (Exception e) {
        jrLogger.error(e);
        return null;
      }
    } else {
      // Callers see the same null here as when construction fails.
      return null;
    }
  }

}
