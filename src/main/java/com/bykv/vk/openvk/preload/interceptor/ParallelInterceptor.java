/*
 * Hands each item of a list to an executor, which runs the rest of the chain once per item. The
 * method waits for every run, then returns all outputs or throws one AggregateException that holds
 * every failure.
 */
package com.bykv.vk.openvk.preload.interceptor;

import com.bykv.vk.openvk.preload.geckox.GeckoExecutors;
import com.bykv.vk.openvk.preload.interceptor.exception.AggregateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import chaining.DefaultChain;

/**
 * <p>
 * 并行拦截器，将后续的节点作为fetcher，交给executor线程池并行执行. <br/>
 *     注意: 1. 1个并行拦截器节点内的interceptor之间不能执行数据传递。
 *          2. 下一个节点如果需要获取之前的并行节点的结果，可以使用getResult获取
 * </p>
 *
 * <p>
 * 对于并行中的各自节点的错误，需要调用errorHandler处理，如果异常需要抛出，则在当前节点中抛出异常
 * </p>
 */
public class ParallelInterceptor<T> extends Interceptor {
    /**
     * fetcher运行线程池
     */
    public Executor executor;

    @Override
    public void init(Object... args) {
        // A null argument array selects the shared default executor. Otherwise exactly one
        // Executor must be given.
        if (args == null) {
            executor = GeckoExecutors.getDefaultExecutor();
        } else {
            if (args.length != 1) {
                throw new IllegalArgumentException("ParallelInterceptor only need one param");
            }

            if (!(args[0] instanceof Executor)) {
                throw new IllegalArgumentException("ParallelInterceptor args must be instance of Executor");
            }

            executor = (Executor) args[0];
        }
    }

    @Override
    public Object intercept(Chain chain, Object input) throws AggregateException, InterruptedException {
        return runParallel(chain, (List<T>) input);
    }

    public final Object runParallel(final Chain<T> chain, List<T> input) throws AggregateException, InterruptedException {
        // There is one count per item, so an empty input lets await return at once and yields an
        // empty result list.
        final CountDownLatch countDownLatch = new CountDownLatch(input.size());

        // Pool threads write to both lists at the same time, so copy-on-write lists are used, and
        // outputs appear in completion order, not input order.
        final List<Object> result = new CopyOnWriteArrayList<>();
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        for (final T item : input) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object output = chain.proceed(item);
                        result.add(output);
                    } catch (DefaultChain.ChainException chainException) {
                        // Failures wrapped by the chain are unwrapped, so the handler and the
                        // aggregate see the underlying cause.
                        Throwable t = chainException.getCause();
                        errors.add(t);
                        if (errorHandler != null) {
                            // The handler receives this node's chain field, not the chain passed
                            // to runParallel.
                            errorHandler.handleError(ParallelInterceptor.this.chain, ParallelInterceptor.this, t);
                        }
                    } catch (Throwable e) {
                        errors.add(e);
                        if (errorHandler != null) {
                            errorHandler.handleError(ParallelInterceptor.this.chain, ParallelInterceptor.this, e);
                        }
                    } finally {
                        // Counting down in finally releases await even when a run fails.
                        countDownLatch.countDown();
                    }
                }
            });
        }

        countDownLatch.await();

        // Any failure discards every output. For example, with items a, b and c where only b
        // fails, the caller gets one aggregated cause and no results.
        if (!errors.isEmpty()) {
            throw new AggregateException(errors);
        }

        return result;
    }

}
