// Stand-in for the agent's plug-in SDK: prints to standard output behind its prefix.
package org.zeroturnaround.javarebel;

public class Logger {
  private final String prefix;

  Logger(String prefix) {
    this.prefix = prefix;
  }

  public Logger productPrefix(String name) {
    return new Logger(prefix + "[" + name + "] ");
  }

  public Logger prefix(String name) {
    return productPrefix(name);
  }

  public void log(String message) {
    System.out.println(prefix + message);
  }

  public void error(Throwable e) {
    System.out.print(prefix);
    e.printStackTrace(System.out);
  }
}
