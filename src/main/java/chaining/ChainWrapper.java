/*
 * Wraps a chain so that code holding it can look up a node's output or input by class but can't
 * advance the chain. Both lookups pass straight through to the wrapped chain.
 */
package chaining;

import com.bykv.vk.openvk.preload.interceptor.Chain;
import com.bykv.vk.openvk.preload.interceptor.Interceptor;

/**
 * A read-only view of a chain: results and inputs can be read, but it can't be proceeded.
 */
public class ChainWrapper<IN> implements Chain<IN> {

    private final Chain<IN> chain;

    public ChainWrapper(Chain<IN> chain) {
        this.chain = chain;
    }

    @Override
    public Object proceed(IN current) {
        // Throws on every call, so whoever holds the wrapper can never run the next node.
        throw new UnsupportedOperationException("proceed is not allowed here");
    }

    @Override
    public <O> O getResult(Class<? extends Interceptor<?, O>> interceptorCls) {
        return chain.getResult(interceptorCls);
    }

    @Override
    public <I> I getInterceptor(Class<? extends Interceptor<I, ?>> interceptorCls) {
        return chain.getInterceptor(interceptorCls);
    }
}
