// Stand-in for the Xiaomi push SDK's logger interface, under the shortened name its caller uses:
// a(String) sets the tag, a(String, Throwable) logs an error, b(String) logs a line.
package com.xiaomi.channel.commonutils.b;

public interface a {
    void a(String tag);

    void a(String content, Throwable t);

    void b(String content);
}
