/*
 * Returns its input unchanged without proceeding, so a branch forwards it onward.
 */
package com.bykv.vk.openvk.preload.interceptor;

public class PassThroughInterceptor extends Interceptor<Object, Object> {

    @Override
    public Object intercept(Chain<Object> chain, Object o) {
        return o;
    }


}
