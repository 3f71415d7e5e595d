package app.util.concurrent;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 抽象基类
 * @param <T> 目标类型
 */
public abstract class ThreadSafeBase<T> {

    // 构造方法
    protected ThreadSafeBase() {
        new ThreadLocal<>();
        new ReentrantLock(true); // true：使用“公平锁策略”
    }
}
