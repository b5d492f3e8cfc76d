/*
 * Upload callback: success delivers a list of URL strings, and error carries nothing.
 */
package com.miritix.k12ter.interfaces;

import java.util.List;

public interface UploadFileCallBack<T> {
    void onSuccess(List<String> url);
    void onError();
}
