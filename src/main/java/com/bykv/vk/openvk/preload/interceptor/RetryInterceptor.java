/*
 * Runs the rest of the chain again with the same stored input while shouldRetry accepts the latest
 * failure, and rethrows that failure once it does not.
 */
package com.bykv.vk.openvk.preload.interceptor;

import chaining.DefaultChain;

public abstract class RetryInterceptor<IN, OUT> extends Interceptor<IN, OUT> {

    public IN retryInput;

    @Override
    public final Object intercept(Chain<OUT> chain, IN input) {
        this.retryInput = input;

        try {
            return chain.proceed(getInput());
        } catch (DefaultChain.ChainException chainException) {
            Throwable t = chainException.getCause();
            return retry(chain, t);
        } catch (Throwable t) {
            return retry(chain, t);
        }
    }

    public final Object retry(Chain chain, Throwable t) {
        // For example, if shouldRetry approves two failures and the third attempt succeeds,
        // proceed is called three times in total.
        while (shouldRetry(t)) {
            try {
                return chain.proceed(getInput());
            } catch (DefaultChain.ChainException chainException) {
                t = chainException.getCause();
            } catch (Throwable tt) {
                t = tt;
            }
        }

        // rethrow the last failure as is, checked or not
        throw RetryInterceptor.<RuntimeException>sneakyThrow(t);
    }

    // 判断是否需要重试
    public abstract boolean shouldRetry(Throwable e);

    /**
     * Subclasses may override this to feed a different input to each attempt. The default casts
     * the stored input unchecked.
     */
    public OUT getInput() {
        return (OUT) retryInput;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
