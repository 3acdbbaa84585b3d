package com.jixiang.module_base.retrofit

/** Gets the server's data as T, the type argument of the subclass. */
abstract class Subscriber<T> {
    abstract fun onResult(data: T?)
}
