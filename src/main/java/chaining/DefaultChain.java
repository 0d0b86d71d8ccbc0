/*
 * Runs a list of interceptor holders in order. Each proceed creates a fresh node for the holder at
 * index, links it after the previous node, records it, and calls its intercept with a chain for
 * index plus one. Each chain stores the value it receives as the previous node's output, so a
 * node's output is whatever it passed on. All chains of one run share one node list, which the
 * lookups search from the newest node back. A failure becomes one ChainException, and the failing
 * holder's error handler is told first.
 */
package chaining;

import com.bykv.vk.openvk.preload.interceptor.Chain;
import com.bykv.vk.openvk.preload.interceptor.ChainOptions;
import com.bykv.vk.openvk.preload.interceptor.Interceptor;
import com.bykv.vk.openvk.preload.interceptor.InterceptorHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chain handed to the node before {@code index}: {@link #proceed} runs the holder at
 * {@code index} with the chain of the next index.
 */
public class DefaultChain implements Chain {

    public final ChainOptions options;

    private final List<InterceptorHolder> interceptors;

    private final int index;

    private final Interceptor preInterceptor;

    /**
     * The nodes created in this run, shared with the chains of the outer run when this one is a
     * branch.
     */
    private final List<Interceptor> nodes;

    public DefaultChain(List<InterceptorHolder> interceptors, int index, ChainOptions options, Interceptor preInterceptor) {
        // When the previous node was run by a DefaultChain, this chain joins that chain's node
        // list, so a branch started inside a node sees the outer run's nodes and adds to them.
        // Otherwise a new list starts; being copy-on-write, it can be scanned while nodes are
        // added.
        this(interceptors, index, options, preInterceptor,
                preInterceptor != null && preInterceptor.chain instanceof DefaultChain
                        ? ((DefaultChain) preInterceptor.chain).nodes : new CopyOnWriteArrayList<>());
    }

    private DefaultChain(List<InterceptorHolder> interceptors, int index, ChainOptions options,
                         Interceptor preInterceptor, List<Interceptor> nodes) {
        this.interceptors = interceptors;
        this.index = index;
        this.options = options;
        this.preInterceptor = preInterceptor;
        this.nodes = nodes;
    }

    @Override
    public Object proceed(Object current) {
        if (preInterceptor != null) {
            // This is set before the end check, so the last node's output is also recorded when
            // its proceed reaches past the end.
            preInterceptor.output = current;
        }
        // Past the last holder the value comes straight back. With two holders, the chain at index
        // 2 returns what the second node passed on.
        if (index >= interceptors.size()) {
            return current;
        }
        InterceptorHolder holder = interceptors.get(index);
        Interceptor interceptor = null;
        try {
            // A new node is made for each run, so nodes carry no state between runs. A class
            // without a no-argument constructor fails into the catch below.
            interceptor = holder.interceptorClass.getDeclaredConstructor().newInstance();
            interceptor.init(holder.args);
            interceptor.chain = this;
            interceptor.input = current;
            interceptor.errorHandler = holder.errorHandler;
            if (preInterceptor != null) {
                preInterceptor.next = interceptor;
            }
            // The node is added before intercept, so while it runs it can already find itself and
            // earlier nodes.
            nodes.add(interceptor);
            return interceptor.intercept(new DefaultChain(interceptors, index + 1, options, interceptor, nodes), current);
        } catch (ChainException e) {
            // already wrapped by the node that failed further down
            throw e;
        } catch (Throwable t) {
            // The handler gets this chain and the node. The node is null when construction itself
            // failed, and set when init or intercept failed.
            if (holder.errorHandler != null) {
                holder.errorHandler.handleError(this, interceptor, t);
            }
            throw new ChainException(t);
        }
    }

    @Override
    public Object getResult(Class interceptorCls) {
        Interceptor node = find(interceptorCls);
        return node == null ? null : node.output;
    }

    @Override
    public Object getInterceptor(Class interceptorCls) {
        Interceptor node = find(interceptorCls);
        // Returns the input value of the newest matching node, not the node itself, and null when
        // no node of that exact class ran.
        return node == null ? null : node.input;
    }

    private Interceptor find(Class<?> interceptorCls) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            // Classes must match exactly, so a subclass of interceptorCls isn't found. The
            // backward scan returns the latest node when a class ran more than once.
            if (nodes.get(i).getClass() == interceptorCls) {
                return nodes.get(i);
            }
        }
        return null;
    }

    /**
     * Wraps a node's failure once on its way up the chain; the cause is the real failure.
     */
    public static class ChainException extends RuntimeException {

        public ChainException(Throwable cause) {
            super(cause);
        }
    }
}
