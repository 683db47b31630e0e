// Stand-in for the agent's plug-in SDK.
package org.zeroturnaround.javarebel.integration.support;

public abstract class CacheAwareJavassistClassBytecodeProcessor extends JavassistClassBytecodeProcessor {
}
