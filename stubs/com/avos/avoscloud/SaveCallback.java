// Stand-in for the AVOS Cloud (LeanCloud) SDK: told when a background save ends (null = saved).
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
