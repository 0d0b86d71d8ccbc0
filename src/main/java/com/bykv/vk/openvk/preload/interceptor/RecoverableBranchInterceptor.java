/*
 * Runs one named branch as a sub-chain. Whenever that run fails, recoverBranch supplies another
 * branch name and the loop tries again, until a branch succeeds or a lookup or recoverBranch
 * itself throws.
 */
package com.bykv.vk.openvk.preload.interceptor;

import java.util.List;

import chaining.ChainWrapper;
import chaining.DefaultChain;

public abstract class RecoverableBranchInterceptor<IN, OUT> extends BranchInterceptorBase<IN, OUT> {
    /**
     * Holds the current branch name, which each recovery updates for the next iteration.
     */
    public String branchName;

    @Override
    public final Object intercept(Chain<OUT> chain, IN input) {
        Chain<OUT> selector = new ChainWrapper<>(chain);

        branchName = selectBranch(selector, input);
        while (true) {
            Branch branch = branches.get(branchName);
            // This check is outside the try, so an unknown name, including one returned by
            // recoverBranch, ends the loop instead of being recovered.
            if (branch == null) {
                throw new IllegalArgumentException("can not found branch，branch name is：" + branchName);
            }

            List<InterceptorHolder> interceptors = branch.interceptors;

            try {
                Chain<IN> subChain = InterceptorChains.newChainWith(interceptors, ((DefaultChain) chain).options, this);
                Object middleOutput = subChain.proceed(input);

                if (isPassThroughNext(interceptors)) {
                    // This call is inside the try, so a failure in the nodes after this
                    // interceptor also triggers recovery.
                    return chain.proceed((OUT) middleOutput);
                }

                return middleOutput;
            } catch (DefaultChain.ChainException chainException) {
                Throwable t = chainException.getCause();
                branchName = recoverBranch(new ChainWrapper<>(chain), input, t, branchName);
            } catch (Throwable t) {
                branchName = recoverBranch(new ChainWrapper<>(chain), input, t, branchName);
            }
        }
    }

    /**
     * 依据当前的输入进行选择分支
     * @param input 输入
     * @return 分支名
     */
    public abstract String selectBranch(Chain<OUT> selector, IN input);

    public abstract String recoverBranch(Chain<OUT> selector, IN input, Throwable e, String errorBranchName);

}
