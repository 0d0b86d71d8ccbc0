/*
 * Builds chains from lists of interceptor holders and can link a preceding interceptor, such as a
 * branch node.
 */
package com.bykv.vk.openvk.preload.interceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import chaining.DefaultChain;

/**
 * 构建拦截器调用链，构建Chain。
 */
public class InterceptorChains {

    public static <IN> Chain<IN> newChain(List<InterceptorHolder> dispatchQueue, ChainOptions options) {
        return newChainWith(dispatchQueue, options, null);
    }

    public static <IN> Chain<IN> newChainWith(List<InterceptorHolder> dispatchQueue, ChainOptions options, Interceptor preInterceptor) {
        if (dispatchQueue == null) {
            throw new IllegalArgumentException("interceptors == null !");
        }

        if (options == null) {
            options = new ChainOptions.Default();
        }

        // The queue is copied into an unmodifiable list, so later changes to the caller's list do
        // not reach the chain, which starts at index 0.
        return new DefaultChain(Collections.unmodifiableList(new ArrayList<>(dispatchQueue)),
                0, options, preInterceptor);
    }
}
