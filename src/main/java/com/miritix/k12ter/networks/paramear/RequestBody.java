/*
 * Key-value request data that callers fill like a map before it is placed inside the envelope;
 * setPager clears and refills one reused page map and returns it.
 */
package com.miritix.k12ter.networks.paramear;

import java.util.HashMap;
import java.util.Map;

// 请求数据
public class RequestBody extends HashMap<String, Object> {
    private Map<String, String> pagerMap = new HashMap<String, String>();

    public Map<String, String> setPager(String page,
                                        String pageRecorders) {
        pagerMap.clear();
        pagerMap.put("page", page);
        pagerMap.put("pageRecorders", pageRecorders);
        return pagerMap;
    }
}
