/*
 * Empty VolleyError subtype marking a request that timed out.
 */
package com.miritix.k12ter.networks.core;

import com.android.volley.VolleyError;

@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {

    public TimeoutError() {
        super();
    }
}
