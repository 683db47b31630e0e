// Stand-in for the agent itself, the host that loads a plug-in: finds it, checks its dependencies,
// calls preinit, then loads the named classes and sends a class event for each.
// Usage: Host <class path> <class name>...
package org.zeroturnaround.javarebel.host;

import java.io.File;
import java.net.URL;
import java.util.ServiceLoader;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.ReloaderFactory;

public class Host {

  public static void main(String[] args) throws Exception {
    String[] paths = args[0].split(File.pathSeparator);
    URL[] urls = new URL[paths.length];
    for (int i = 0; i < paths.length; i++) {
      urls[i] = new File(paths[i]).toURI().toURL();
    }
    HostClassLoader loader = new HostClassLoader(urls, Host.class.getClassLoader());

    for (Plugin plugin : ServiceLoader.load(Plugin.class, loader)) {
      System.out.println("Plug-in: " + plugin.getName() + " (" + plugin.getId() + ")");
      System.out.println("Description: " + plugin.getDescription());
      System.out.println("Author: " + plugin.getAuthor() + ", website: " + plugin.getWebsite());
      System.out.println("Supported: " + plugin.getSupportedVersions() + "; tested: " + plugin.getTestedVersions());
      boolean active = plugin.checkDependencies(loader, loader);
      System.out.println("checkDependencies: " + active);
      if (!active) {
        return;
      }
      plugin.preinit();
      for (int i = 1; i < args.length; i++) {
        Class klass = Class.forName(args[i], true, loader);
        System.out.println("Class event: " + klass.getName());
        ReloaderFactory.getInstance().fireClassEvent(ClassEventListener.EVENT_RELOADED, klass);
      }
    }
  }
}
