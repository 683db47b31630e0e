// Stand-in for the agent's plug-in SDK.
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  private static final Logger INSTANCE = new Logger("");

  public static Logger getInstance() {
    return INSTANCE;
  }
}
