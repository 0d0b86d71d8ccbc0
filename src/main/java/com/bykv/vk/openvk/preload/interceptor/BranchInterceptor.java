package com.bykv.vk.openvk.preload.interceptor;

import java.util.List;

import chaining.ChainWrapper;
import chaining.DefaultChain;

/**
 * <p>
 * 多分支拦截器，提供分支路由的功能。对于BranchInterceptor的入参选择出对应分支，继而在分支的递归调用。
 * </p>
 *
 * @param <OUT> 分支路由的输出，作为后一个节点的输入
 * @param <IN>  分支路由的输入，是前一个节点的输出
 */
public abstract class BranchInterceptor<IN, OUT> extends BranchInterceptorBase<IN, OUT> {

    @Override
    public final Object intercept(Chain<OUT> chain, IN input) {
        // The raw chain is wrapped before it is given to selectBranch; the unwrapped chain is kept
        // for the pass-through step below.
        Chain<OUT> selector = new ChainWrapper<>(chain);

        String branchName = selectBranch(selector, input);
        Branch branch = branches.get(branchName);
        if (branch == null) {
            // An unknown name, including null, fails the whole call; no default branch exists.
            throw new IllegalArgumentException("can not found branch, branch name is：" + branchName);
        }

        List<InterceptorHolder> interceptors = branch.interceptors;

        // build subChain from the branch's interceptors with the current options, passing this interceptor.
        Chain<IN> subChain = InterceptorChains.newChainWith(interceptors, ((DefaultChain) chain).options, this);
        Object middleOutput = subChain.proceed(input);

        // Only a branch ending in PassThroughInterceptor forwards to the outer chain; otherwise
        // the outer chain ends here.
        if (isPassThroughNext(interceptors)) {
            return chain.proceed((OUT) middleOutput);
        }

        return middleOutput;
    }

    /**
     * 依据当前的输入进行选择分支
     * @param input 输入
     * @return 分支名
     */
    public abstract String selectBranch(Chain<OUT> selector, IN input);
}
