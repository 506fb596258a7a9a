// Stand-in for the Xiaomi push SDK's logger interface: setTag(String) sets the tag, log(String, Throwable) logs
// an error, log(String) logs a line.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
