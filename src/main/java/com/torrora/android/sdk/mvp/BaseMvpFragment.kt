package com.torrora.android.sdk.mvp

import com.torrora.android.sdk.base.BaseFragment2

/** A BaseFragment2 with a presenter made on first use. */
abstract class BaseMvpFragment<V, P> : BaseFragment2() {
    private val lazyPresenter: P by lazy { createPresenter() }
    abstract fun createPresenter(): P
    fun getPresenter(): P = lazyPresenter
}
