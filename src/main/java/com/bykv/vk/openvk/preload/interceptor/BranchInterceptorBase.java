/*
 * Holds the named branches that the branch interceptors share. BranchBuilder collects named,
 * ordered lists of interceptor holders and wraps its map as the single init argument of a holder,
 * and init receives that map back. isPassThroughNext tells subclasses whether a branch's output
 * goes on to the outer chain.
 */
package com.bykv.vk.openvk.preload.interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BranchInterceptorBase<IN, OUT> extends Interceptor<IN, OUT> {
    public Map<String, Branch> branches;

    @Override
    public final void init(Object... args) {
        // The branch map must be the only argument, which is how BranchBuilder.buildInterceptor
        // passes it.
        if (args == null || args.length != 1 || args[0] == null) {
            throw new IllegalStateException("args error");
        }

        try {
            // Generic types are erased, so only a non-Map value fails this cast, and the entries
            // are not checked.
            branches = (Map<String, Branch>) args[0];
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final class Branch {
        public List<InterceptorHolder> interceptors = new ArrayList<>();

        public Branch addInterceptor(InterceptorHolder interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Branch addInterceptors(List<InterceptorHolder> interceptors) {
            this.interceptors.addAll(interceptors);
            return this;
        }
    }

    public static final class BranchBuilder {
        public Map<String, Branch> branches = new HashMap<>();

        public Branch branch(String name) {
            // Names are unique, so a second branch with the same name throws instead of replacing
            // the first.
            if (branches.containsKey(name)) {
                throw new IllegalArgumentException("duplicated branch name");
            }
            Branch branch = new Branch();
            branches.put(name, branch);
            return branch;
        }

        public InterceptorHolder buildInterceptor(Class<? extends BranchInterceptorBase> clz) {
            return InterceptorHolder.Builder.create()
                    .setInterceptorClass(clz)
                    .setArgs(branches)
                    .setErrorHandler(null)
                    .build();
        }
    }

    public boolean isPassThroughNext(List<InterceptorHolder> list) {
        if (list.isEmpty()) {
            return false;
        }

        return list.get(list.size() - 1).interceptorClass == PassThroughInterceptor.class;
    }
}
