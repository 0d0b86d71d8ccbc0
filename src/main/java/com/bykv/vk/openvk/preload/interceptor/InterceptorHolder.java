/*
 * Describes one chain node before it exists: the interceptor class, the arguments for its init and
 * an optional error handler, put together through the Builder.
 */
package com.bykv.vk.openvk.preload.interceptor;

import com.bykv.vk.openvk.preload.interceptor.handler.ErrorHandler;

public final class InterceptorHolder {

    public Class<? extends Interceptor> interceptorClass;

    public Object[] args;

    public ErrorHandler errorHandler;

    private InterceptorHolder(Builder builder) {
        this.interceptorClass = builder.interceptorClass;
        this.errorHandler = builder.errorHandler;
        this.args = builder.args;

        // The setter already rejects null, but calling build() without setInterceptorClass still
        // reaches here with a null class.
        if (interceptorClass == null) {
            throw new IllegalArgumentException("Interceptor class == null");
        }
    }


    public static final class Builder {
        public Class<? extends Interceptor> interceptorClass;

        public Object[] args;

        public ErrorHandler errorHandler;

        public static Builder create() {
            return new Builder();
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder setInterceptorClass(Class<? extends Interceptor> interceptorClass) {
            if (interceptorClass == null) {
                throw new IllegalArgumentException("interceptor class == null");
            }
            this.interceptorClass = interceptorClass;
            return this;
        }

        /**
         * Calling setArgs() with nothing gives an empty array, not null, and only an explicit null
         * array is rejected. A single non-array object, such as a map, is wrapped as args[0].
         */
        public Builder setArgs(Object... args) {
            if (args == null) {
                throw new IllegalArgumentException("args == null");
            }

            this.args = args;
            return this;
        }

        public InterceptorHolder build() {
            return new InterceptorHolder(this);
        }
    }
}
