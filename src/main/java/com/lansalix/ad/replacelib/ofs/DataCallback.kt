package com.lansalix.ad.replacelib.ofs

/** The answer of a server call made through AppUtils.post/postWithType, on the main thread. */
interface DataCallback<T> {
    fun getDataFail(errMsg: String?, code: Int)
    fun getDataSuccess(data: T?)
}
