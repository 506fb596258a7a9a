// Stand-in for the networkbench (Tingyun) APM SDK: marks a class its build plugin instruments.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
