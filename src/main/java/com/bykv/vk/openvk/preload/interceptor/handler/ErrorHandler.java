/*
 * A chain calls this with itself, the failing node (which may be null) and the failure, before it
 * rethrows.
 */
package com.bykv.vk.openvk.preload.interceptor.handler;

import com.bykv.vk.openvk.preload.interceptor.Chain;
import com.bykv.vk.openvk.preload.interceptor.Interceptor;

/**
 * Told of a failure of the interceptor node it is set on.
 */
public interface ErrorHandler {

    void handleError(Chain chain, Interceptor interceptor, Throwable e);
}
