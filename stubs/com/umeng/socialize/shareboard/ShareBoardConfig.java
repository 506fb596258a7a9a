// Stand-in for the Umeng share SDK's share-board settings; d(boolean), a setting under the shortened name its
// caller uses, is the only one called.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private boolean d;

    public ShareBoardConfig d(boolean value) {
        d = value;
        return this;
    }
}
