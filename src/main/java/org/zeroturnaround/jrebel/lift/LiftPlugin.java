/*
 * Hooks Lift applications into JRebel so that, when a reloaded class extends one of four Lift base
 * classes, any Scala singleton for it is created again. Plugin setup registers a class-event
 * listener and a class bytecode processor. Each is bound to the plugin's class loader and then
 * wrapped weakly. The plugin applies only where two Lift classes are on the path.
 */
package org.zeroturnaround.jrebel.lift;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.Reloader;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.integration.util.ClassLoaderLocalUtil;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;
import org.zeroturnaround.jrebel.lift.cbp.ScalaSingletonProxySupportCBP;

public class LiftPlugin implements Plugin {
  
  /**
   * Registers both hooks with the shared reloader and integration singletons, binding each to the
   * loader that loaded this plugin.
   */
  public void preinit() {
    ClassLoader cl = getClass().getClassLoader();
    Integration integration = IntegrationFactory.getInstance(); 

    Reloader reloader = ReloaderFactory.getInstance();
    reloader.addClassReloadListener(
        WeakUtil.weak(
            ClassLoaderLocalUtil.bind(new LiftClassEventListener(), cl)
        )
    );

    integration.addIntegrationProcessor(
        WeakUtil.weak(
            ClassLoaderLocalUtil.bind(new ScalaSingletonProxySupportCBP(), cl)
        ), true
    );
  }
      
  /**
   * Both LiftScreen and RestHelper must be found through the resource source. The passed class
   * loader is not consulted.
   */
  public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
    return crs.getClassResource("net.liftweb.http.LiftScreen") != null && crs.getClassResource("net.liftweb.http.rest.RestHelper") != null;
  }

  public String getId() {
    return "lift_plugin";
  }

  public String getName() {
    return "Lift plugin";
  } 

  public String getDescription() {
    return "<li>Makes Lift pick up more changes in LiftScreens, Wizards, RestHelpers and MVCHelpers. Does this by re-instantiating any singletons that extend the above-mentioned classes.</li><li>Keep in mind that the singletons you write that extend the mentioned Lift classes may be initialized multiple times when using this plug-in.</li><li><em>Limitations: </em>Some changes in closures/anonymous functions will still cause problems that require restarts.</li><li>See <a href=\"http://www.talnolio.com/blog/lift-support-in-jrebel/\">here</a> for additional information.</li>";
  }

  public String getAuthor() {
    return null;
  }

  public String getWebsite() {
    return null;
  }

  /**
   * Holds the Lift base classes that could be loaded and reacts to class events for their
   * subtypes.
   */
  private static class LiftClassEventListener implements ClassEventListener {
    private Collection classes;

    public LiftClassEventListener() {
      classes = new ArrayList();

      load("net.liftweb.http.LiftScreen");
      load("net.liftweb.http.MVCHelper");
      load("net.liftweb.http.rest.RestHelper");
      load("net.liftweb.wizard.Wizard");
    }

    /**
     * Loading with initialize set to false avoids running static initializers. A missing class is
     * skipped silently, so an application without the wizard module ends up with three bases
     * instead of four.
     */
    private void load(String name) {
      try {
        classes.add(Class.forName(name, false, getClass().getClassLoader()));
      }
      catch (ClassNotFoundException e) {
      }
    }

    public int priority() {
      return 0;
    }

    /**
     * Every event type is handled the same way. The break stops after the first matching base, so
     * a class that extends two listed bases is re-instantiated only once.
     */
    public void onClassEvent(int eventType, Class klass) {
      Iterator i = classes.iterator();
      while (i.hasNext()) {
        Class c = (Class) i.next();
        if (c.isAssignableFrom(klass)) {
          ScalaSingletonUtil.reinstantiateIfSingleton(klass);
          break;
        }
      }
    }
  }

  public String getSupportedVersions() {
    return "Lift 2.1+ / Scala 2.8+";
  }

  public String getTestedVersions() {
    return "Lift 2.1, 2.2 / Scala 2.8.0";
  }
}
