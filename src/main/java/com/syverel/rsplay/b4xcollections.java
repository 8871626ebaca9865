/*
 * A code module has no instance, so getObject always throws instead of returning one.
 */
package com.syverel.rsplay;

/**
 * The B4XCollections code module. The app uses none of its subs; only its type is referenced.
 */
public class b4xcollections {
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }
}
