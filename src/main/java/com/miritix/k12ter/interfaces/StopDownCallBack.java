/*
 * Single-method callback with no arguments, invoked through stopDown.
 */
package com.miritix.k12ter.interfaces;

public interface StopDownCallBack {
    public void stopDown();
}
