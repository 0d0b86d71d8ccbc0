/*
 * A marker interface; Default declares nothing, so it adds no options.
 */
package com.bykv.vk.openvk.preload.interceptor;

/**
 * Options a chain is built with; {@link Default} is used when none are given.
 */
public interface ChainOptions {

    class Default implements ChainOptions {
    }
}
