package com.bykv.vk.openvk.preload.interceptor;

/**
 * <p>
 *      责任链节点，用于下一个节点执行或者的最终返回.
 * </p>
 * <code>
 *     public interface CDNInterceptor extend Interceptor<String, String> {
 *
 *         @Override
 *         public String intercept(Chain<String> chain, String input) {
 *             String cdnUrl = fetchUrl(input);
 *             // chain web-interceptor，pass到下一个节点处理.
 *             Object output = chain.proceed(cdnUrl);
 *
 *             // get web-interceptor's Object, you can cache the object
 *             WebResponse webResponse = chain.getResult(WebInterceptor.class);
 *
 *             return (String) output;
 *         }
 *
 *         private String fetchUrl(String str) { // ... }
 *     }
 *
 *     // 当前CDNInterceptor的输入是String类型，输出的String
 * </code>
 *
 *
 * @param <IN> 当前Chain的输入。
 */
public interface Chain<IN> {

    /**
     * 通知下一个interceptor节点，当前的节点的输出是current
     * @param current
     * @return 最终的返回结果
     */
    Object proceed(IN current);

    /**
     * 用户获取责任链之前节点的返回结果
     * @param interceptorCls
     * @param <O> 前面节点的返回结果的类型
     * @return
     */
    <O> O getResult(Class<? extends Interceptor<?, O>> interceptorCls);


    <I> I getInterceptor(Class<? extends Interceptor<I, ?>> interceptorCls);
}
