// Stand-in for the Umeng share SDK's share-board settings, under the shortened name its caller uses; d(boolean) is
// the only setting called.
package com.umeng.socialize.shareboard;

public class c {
    private boolean d;

    public c d(boolean value) {
        d = value;
        return this;
    }
}
