/*
 * Tests the Lift plug-in the way the host loads it: a HostClassLoader over the compiled Scala demo
 * classes, ServiceLoader discovery, and one preinit call for the whole class. Registrations go to
 * the static Integration and Reloader instances, so every test shares them, and demo classes
 * loaded afterwards pass through the registered processors. Each test then loads demo classes,
 * fires reload events and checks the singleton instances or the log lines captured by output().
 */
package org.zeroturnaround.jrebel.lift;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.host.HostClassLoader;
import org.zeroturnaround.jrebel.lift.cbp.ScalaSingletonProxySupportCBP;

/** The Scala objects of src/test/scala, loaded through the host's class loader. */
public class LiftPluginTest {
  /**
   * Relative to the working directory; the trailing slash is needed because file paths are built
   * by appending to it.
   */
  private static final String INPUT = "target/scala-input/";

  private static HostClassLoader loader;
  private static Plugin plugin;

  @BeforeClass
  public static void start() throws Exception {
    loader = new HostClassLoader(new URL[] {new File(INPUT).toURI().toURL()}, LiftPluginTest.class.getClassLoader());
    // Takes the first registered Plugin; the test for its class shows it resolves to the parent's
    // LiftPlugin, not a second copy.
    plugin = ServiceLoader.load(Plugin.class, loader).iterator().next();
    plugin.preinit();
    // what preinit registered must outlive a collection
    System.gc();
  }

  @Test
  public void hostFindsThePluginThroughItsRegistration() {
    assertEquals(LiftPlugin.class, plugin.getClass());
    assertEquals("lift_plugin", plugin.getId());
  }

  @Test
  public void activatesOnlyWithLiftScreenAndRestHelper() {
    assertTrue(plugin.checkDependencies(loader, loader));
    // This source reports any name ending in ".RestHelper" as not visible and defers every other
    // name to the loader, so only that one missing class makes the check fail.
    assertFalse(plugin.checkDependencies(loader, name -> name.endsWith(".RestHelper") ? null : loader.getClassResource(name)));
  }

  @Test
  public void liftSingletonsAreReinstantiatedAndOldInstancesForward() throws Exception {
    String out = output(() -> {
      for (String name : new String[] {"demo.Screen$", "demo.Rest$"}) {
        // Initializing the class runs its static initializer, so MODULE$ is set before it is read.
        Class klass = Class.forName(name, true, loader);
        // scalac emits module classes and MODULE$ as final, so these checks show the loaded bytes
        // were changed to allow replacing the instance.
        assertFalse(Modifier.isFinal(klass.getModifiers()));
        assertFalse(Modifier.isFinal(klass.getField("MODULE$").getModifiers()));
        Object old = module(klass);
        fire(klass);
        Object now = module(klass);
        assertNotSame(old, now);
        // Calling created() through the old instance gives the new instance's value, which is how
        // forwarding is observed.
        assertEquals(created(now), created(old));
      }
      return null;
    });
    assertTrue(out, out.contains("Warning: couldn't rewire method 'import' of class 'demo.Screen$'"));
    assertTrue(out, out.contains("Re-instantiated singleton: class demo.Screen$"));
    assertTrue(out, out.contains("Re-instantiated singleton: class demo.Rest$"));
  }

  @Test
  public void otherClassesAreLeftAlone() throws Exception {
    Class plain = Class.forName("demo.Plain$", true, loader);
    Object old = module(plain);
    fire(plain);
    // No reload handling applies to this object, so the same instance remains.
    assertSame(old, module(plain));

    // the companion class holds MODULE$ in its bytes but is no singleton
    ScalaSingletonProxySupportCBP cbp = new ScalaSingletonProxySupportCBP();
    byte[] companion = Files.readAllBytes(Paths.get(INPUT + "demo/Plain.class"));
    assertArrayEquals(companion, cbp.process(loader, "demo.Plain", companion));
    // This class has no MODULE$ at all; both inputs must come back byte-for-byte unchanged.
    byte[] noModule = Files.readAllBytes(Paths.get("target/classes/org/zeroturnaround/jrebel/lift/LiftPlugin.class"));
    assertArrayEquals(noModule, cbp.process(loader, "org.zeroturnaround.jrebel.lift.LiftPlugin", noModule));

    Class klass = Class.forName("demo.Plain", true, loader);
    assertFalse(ScalaSingletonUtil.isSingleton(klass));
    assertNull(ScalaSingletonUtil.reinstantiateIfSingleton(klass));
  }

  @Test
  public void failingConstructorIsLoggedAndGivesNull() throws Exception {
    // Re-instantiation runs this object's constructor a second time; the expected log text shows
    // the exception is printed and null is returned instead of the exception propagating.
    Class fragile = Class.forName("demo.Fragile$", true, loader);
    String out = output(() -> {
      assertNull(ScalaSingletonUtil.reinstantiateIfSingleton(fragile));
      return null;
    });
    assertTrue(out, out.contains("IllegalStateException: constructed twice"));
  }

  private static void fire(Class klass) {
    ReloaderFactory.getInstance().fireClassEvent(ClassEventListener.EVENT_RELOADED, klass);
  }

  private static Object module(Class klass) throws Exception {
    // MODULE$ is static, so no target instance is needed.
    return klass.getField("MODULE$").get(null);
  }

  private static Object created(Object module) throws Exception {
    return module.getClass().getMethod("created").invoke(module);
  }

  /**
   * The Logger stub looks up System.out at each call, so swapping it here captures all log lines;
   * the finally restores it even when an assertion inside run fails.
   */
  private static String output(Callable run) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      run.call();
    } finally {
      System.setOut(out);
    }
    return buf.toString();
  }
}
