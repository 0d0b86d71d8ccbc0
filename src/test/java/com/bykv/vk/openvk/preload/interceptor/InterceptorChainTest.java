/*
 * Tests interceptor chains built from holders, where each holder names an interceptor class that
 * the chain creates. InterceptorChains.newChain runs the interceptors in list order. Each one
 * passes a new value on through chain.proceed and gets back what the rest of the chain returns.
 * getInterceptor and getResult read another interceptor's input and output by class. Failures
 * reach the caller wrapped in DefaultChain.ChainException. Because the chain makes its own
 * instances, the test interceptors report through static fields, which tests reset before relying
 * on them.
 */
package com.bykv.vk.openvk.preload.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bykv.vk.openvk.preload.interceptor.exception.AggregateException;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import chaining.DefaultChain;

public class InterceptorChainTest {

    public static class AddOne extends Interceptor<Integer, Integer> {
        /**
         * Set after proceed returns, when Twice downstream has already run. For input 3, Twice
         * receives 4 and passes on 8.
         */
        static volatile Integer laterResult;

        @Override
        public Object intercept(Chain<Integer> chain, Integer input) {
            Object out = chain.proceed(input + 1);
            laterResult = chain.getResult(Twice.class);
            return out;
        }
    }

    public static class Twice extends Interceptor<Integer, Integer> {
        @Override
        public Object intercept(Chain<Integer> chain, Integer input) {
            return chain.proceed(input * 2);
        }
    }

    public static class Describe extends Interceptor<Integer, String> {
        @Override
        public Object intercept(Chain<String> chain, Integer input) {
            // In the linear test, AddOne's input is 3 and its output is 4. Describe's own input is
            // Twice's 8, giving "3->4->8".
            Integer addOneInput = chain.getInterceptor(AddOne.class);
            Integer addOneOutput = chain.getResult(AddOne.class);
            return chain.proceed(addOneInput + "->" + addOneOutput + "->" + input);
        }
    }

    public static class Boom extends Interceptor<Integer, Integer> {
        @Override
        public Object intercept(Chain<Integer> chain, Integer input) {
            throw new IllegalStateException("boom " + input);
        }
    }

    public static class Flaky extends Interceptor<Integer, Integer> {
        static final AtomicInteger calls = new AtomicInteger();

        @Override
        public Object intercept(Chain<Integer> chain, Integer input) throws IOException {
            // Calls 1 and 2 throw and call 3 proceeds. The counter is static and shared across
            // runs, so the retry test resets it first.
            if (calls.incrementAndGet() < 3) {
                throw new IOException("try " + calls.get());
            }
            return chain.proceed(input);
        }
    }

    public static class RetryTwice extends RetryInterceptor<Integer, Integer> {
        static final List<Throwable> seen = new CopyOnWriteArrayList<>();

        @Override
        public boolean shouldRetry(Throwable e) {
            seen.add(e);
            // Returns true after the first and second failures and false after the third. That
            // allows two retries, three attempts in all.
            return seen.size() <= 2;
        }
    }

    public static class ByParity extends BranchInterceptor<Integer, Integer> {
        @Override
        public String selectBranch(Chain<Integer> selector, Integer input) {
            // A negative input selects "none", for which no branch is built; the branch test
            // expects IllegalArgumentException.
            return input < 0 ? "none" : input % 2 == 0 ? "even" : "odd";
        }
    }

    public static class Recover extends RecoverableBranchInterceptor<Integer, Integer> {
        static volatile Throwable failure;
        static volatile String failedBranch;

        @Override
        public String selectBranch(Chain<Integer> selector, Integer input) {
            return "fail";
        }

        @Override
        public String recoverBranch(Chain<Integer> selector, Integer input, Throwable e, String errorBranchName) {
            failure = e;
            failedBranch = errorBranchName;
            return "ok";
        }
    }

    private static InterceptorHolder holder(Class<? extends Interceptor> cls) {
        return InterceptorHolder.Builder.create().setInterceptorClass(cls).build();
    }

    private static Object run(Object input, InterceptorHolder... holders) {
        return InterceptorChains.newChain(Arrays.asList(holders), null).proceed(input);
    }

    private static Throwable failureOf(Object input, InterceptorHolder... holders) {
        // getCause gives the exception the interceptor threw, which is what tests compare.
        return assertThrows(DefaultChain.ChainException.class, () -> run(input, holders)).getCause();
    }

    @Test
    public void linearChainRunsInOrderAndReadsResultsAndInputs() {
        assertEquals("3->4->8", run(3, holder(AddOne.class), holder(Twice.class), holder(Describe.class)));
        assertEquals(Integer.valueOf(8), AddOne.laterResult);
    }

    @Test
    public void branchRoutesByNameAndPassesThroughToTheOuterChain() {
        BranchInterceptorBase.BranchBuilder builder = new BranchInterceptorBase.BranchBuilder();
        // PassThroughInterceptor at the end of the even branch hands the branch's result on to the
        // outer chain.
        builder.branch("even").addInterceptor(holder(Twice.class)).addInterceptor(holder(PassThroughInterceptor.class));
        builder.branch("odd").addInterceptor(holder(AddOne.class));
        InterceptorHolder router = builder.buildInterceptor(ByParity.class);

        // Even 4 goes to Twice, giving 8, then through the pass-through to the outer AddOne,
        // giving 9. Odd 3 goes to AddOne, giving 4, and the outer Twice never runs.
        assertEquals(9, run(4, router, holder(AddOne.class)));
        // without a pass-through the outer chain ends with the branch
        assertEquals(4, run(3, router, holder(Twice.class)));

        Throwable unknown = failureOf(-1, router);
        assertTrue(unknown instanceof IllegalArgumentException);
        // Registering a branch name twice throws.
        assertThrows(IllegalArgumentException.class, () -> builder.branch("odd"));
    }

    @Test
    public void recoverableBranchRunsTheRecoveryBranchWithTheUnwrappedFailure() {
        BranchInterceptorBase.BranchBuilder builder = new BranchInterceptorBase.BranchBuilder();
        builder.branch("fail").addInterceptor(holder(Boom.class));
        builder.branch("ok").addInterceptor(holder(AddOne.class));

        assertEquals(2, run(1, builder.buildInterceptor(Recover.class)));
        assertEquals("fail", Recover.failedBranch);
        assertEquals("boom 1", Recover.failure.getMessage());
    }

    @Test
    public void retryRunsTheRestAgainThenRethrowsTheLastFailure() {
        Flaky.calls.set(0);
        RetryTwice.seen.clear();
        // Flaky fails twice; each retry reruns it, and the third call passes 5 through unchanged.
        assertEquals(5, run(5, holder(RetryTwice.class), holder(Flaky.class)));
        assertEquals(3, Flaky.calls.get());
        assertTrue(RetryTwice.seen.get(0) instanceof IOException);

        RetryTwice.seen.clear();
        Throwable last = failureOf(7, holder(RetryTwice.class), holder(Boom.class));
        assertEquals(3, RetryTwice.seen.size());
        // The exception rethrown is the very object that ended the retries.
        assertSame(RetryTwice.seen.get(2), last);
    }

    public static class Square extends Interceptor<Integer, Integer> {
        @Override
        public Object intercept(Chain<Integer> chain, Integer input) {
            if (input < 0) {
                throw new IllegalArgumentException("negative " + input);
            }
            return chain.proceed(input * input);
        }
    }

    @Test
    public void parallelRunsTheRestPerItemAndAggregatesFailures() {
        InterceptorHolder onDefault = holder(ParallelInterceptor.class);
        // Each list item runs the rest of the chain on its own. The order of results is not fixed,
        // so they are sorted before comparing. An empty list gives an empty list.
        List<Object> squares = new ArrayList<>((List<?>) run(Arrays.asList(1, 2, 3), onDefault, holder(Square.class)));
        Collections.sort((List) squares);
        assertEquals(Arrays.asList(1, 4, 9), squares);
        assertEquals(Collections.emptyList(), run(Collections.emptyList(), onDefault, holder(Square.class)));

        List<Throwable> handled = new CopyOnWriteArrayList<>();
        InterceptorHolder onExecutor = InterceptorHolder.Builder.create().setInterceptorClass(ParallelInterceptor.class)
                .setArgs(Executors.newFixedThreadPool(2)).setErrorHandler((chain, interceptor, e) -> handled.add(e)).build();
        // -1 and -3 fail in Square. Both failures are collected into one AggregateException whose
        // stack trace carries each message, and the error handler sees each one.
        Throwable failure = failureOf(Arrays.asList(-1, 2, -3), onExecutor, holder(Square.class));
        assertTrue(failure instanceof AggregateException);
        String trace = Arrays.toString(failure.getStackTrace());
        assertTrue(trace.contains("negative -1") && trace.contains("negative -3"));
        assertEquals(2, handled.stream().filter(e -> e instanceof IllegalArgumentException).count());
    }

    @Test
    public void initArgumentsAreChecked() {
        // init needs exactly an executor-like argument: none or a String throws.
        assertThrows(IllegalArgumentException.class, () -> new ParallelInterceptor<>().init());
        assertThrows(IllegalArgumentException.class, () -> new ParallelInterceptor<>().init("not an executor"));
        // A branch interceptor used without a branch builder fails with IllegalStateException.
        assertTrue(failureOf(1, holder(ByParity.class)) instanceof IllegalStateException);
    }
}
