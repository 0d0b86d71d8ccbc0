package com.bykv.vk.openvk.preload.interceptor;

import com.bykv.vk.openvk.preload.interceptor.exception.AggregateException;
import com.bykv.vk.openvk.preload.interceptor.handler.ErrorHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 *
 * <p>
 *     责任链组件. 通常用于需要执行一些列流程的任务场景
 *
 *     如果用于多分支执行设计, 需要使用 {@link BranchInterceptor}
 * </p>
 *
 * <p>
 *     当前节点接受的入参为泛型IN, 同时节点的返回值必须为IN的泛型限制OUT/OUT的子类.
 * </p>
 *
 * <p>
 *     拦截器节点可以配置ErrorHandler，当调用本节点或者之前的节点异常，可以提供error recovery。
 * </p>
 *
 * <p>
 *     如果各个拦截器节点之间有数据依赖，可以有两种选择：
 *     @see RetryInterceptor（当前节点失败后，可以重新调用本节点的逻辑。例如设计了重试等需求）
 *     @see ParallelInterceptor（本节点的不同并行任务节点的返回能被本节点获取到）
 *
 * </p>
 *
 * @param <IN> 拦截单元的输入，是前一个节点的输出
 * @param <OUT> 拦截节点的输出，作为后一个节点的输入
 */
public abstract class Interceptor<IN, OUT> {

    /**
     * Static, so one counter is shared by every interceptor instance.
     */
    public static AtomicLong sequence = new AtomicLong();

    public Chain chain;


    /**
     * Default does nothing; subclasses that need configuration override it and validate args
     * themselves.
     */
    public void init(Object... args) {}

    /**
     * The return value is the chain's final result, usually whatever chain.proceed returned, so it
     * is typed Object rather than OUT.
     */
    public abstract Object intercept(Chain<OUT> chain, IN input) throws AggregateException, IOException, InterruptedException;

    public IN input;

    public OUT output;

    public Interceptor next;

    public ErrorHandler errorHandler;

    // 对当前节点进行标记
    public long timestamp;


    public long getTimestamp() {
        return timestamp;
    }
}
