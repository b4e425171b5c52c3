/*
 * Every callback carries the caller's requestTag, so one listener can tell several requests apart.
 */
package com.raldarel.watch.listener;

import com.raldarel.watch.entityno.SimpleResult;

/**
 * 服务器应答：result 为 0 时 onSuccess，其他 result 时 onFailure，不是应答时 onError
 */
public interface SimpleResponseListener {
    void onSuccess(String requestTag, String resultJson);

    void onFailure(String requestTag, SimpleResult result);

    void onError(String requestTag, SimpleResult result);
}
