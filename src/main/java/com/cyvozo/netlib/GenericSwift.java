/*
 * getBean returns the one instance given to the constructor, so every fill changes that same bean.
 */
package com.cyvozo.netlib;

/**
 * Carries a fresh response bean into BaseService, which fills it when a request fails, so the caller
 * always gets a bean of the type it asked for.
 */
public class GenericSwift<T> {

    private final T bean;

    public GenericSwift(T bean) {
        this.bean = bean;
    }

    public T getBean() {
        return bean;
    }
}
