/*
 * Callback for an operation that ends with either an error message or a list.
 */
package com.raldarel.watch.listener;

import java.util.List;

public interface ListListener<T> {
    void onError(String message);

    void onSuccess(List<T> list);
}
