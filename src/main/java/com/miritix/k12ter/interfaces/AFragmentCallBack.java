/*
 * Callback that takes a Bundle of parameters and returns a Bundle.
 */
package com.miritix.k12ter.interfaces;

import android.os.Bundle;

public interface AFragmentCallBack {

    public Bundle callback(Bundle params);

}
