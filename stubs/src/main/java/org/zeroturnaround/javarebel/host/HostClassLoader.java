// Stand-in for the agent's class loading: defines each class from its bytes after the registered
// processors have run on them.
package org.zeroturnaround.javarebel.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;

public class HostClassLoader extends URLClassLoader implements ClassResourceSource {

  public HostClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public URL getClassResource(String className) {
    return getResource(className.replace('.', '/') + ".class");
  }

  /**
   * Unlike URLClassLoader's own findClass, this runs every registered processor on the bytes first
   * and defines the class without a code source.
   */
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    URL url = findResource(name.replace('.', '/') + ".class");
    if (url == null) {
      throw new ClassNotFoundException(name);
    }
    byte[] bytes;
    try {
      InputStream in = url.openStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
          out.write(buf, 0, n);
        }
        bytes = out.toByteArray();
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new ClassNotFoundException(name, e);
    }
    bytes = IntegrationFactory.getInstance().process(this, name, bytes);
    return defineClass(name, bytes, 0, bytes.length);
  }
}
