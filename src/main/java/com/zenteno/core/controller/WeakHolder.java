/*
 * Keeps a value through a WeakReference, so holding this wrapper does not keep the value alive.
 * All four getters return the same referent, which is null once it has been collected or release
 * has cleared it.
 */
package com.zenteno.core.controller;

import com.zenteno.core.log.Logger;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有者
 */
public class WeakHolder<V> {
    private static String tag = "AbstractController";
    private WeakReference<V> ref;
    private String className;
    private boolean released = false;

    public WeakHolder(V v) {
        this.className = v.getClass().getName();
        ref = new WeakReference<V>(v);
    }

    public V get() {
        return ref.get();
    }

    public V getTarget() {
        return ref.get();
    }

    public V getHolder() {
        return ref.get();
    }

    public V getHost() {
        return ref.get();
    }

    public void release() {
        Logger.warning(tag, "释放 " + className);
        released = true;
        ref.clear();
    }

    public boolean isReleased() {
        return released;
    }
}
