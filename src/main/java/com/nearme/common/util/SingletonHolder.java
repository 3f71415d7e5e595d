/*
 * Lazily builds one instance per holder with double-checked locking on a volatile field; only the
 * creating call's argument is used, and later arguments are ignored.
 */
package com.nearme.common.util;

/**
 *
 * @param <T> 单例对象
 * @param <P> 构造函数传入参数的类型
 */
public abstract class SingletonHolder<T, P> {
    private volatile T mInstance;

    public final T getInstance(P param) {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create(param);
                }
                return mInstance;
            }
        }
        return mInstance;
    }

    protected abstract T create(P param);
}
