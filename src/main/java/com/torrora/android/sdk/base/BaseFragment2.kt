/*
 * A page built from a layout id. During onCreateView it hides the title unless told not to, then
 * calls initView and then onReady, and it can drive the host's loading dialog.
 */
package com.torrora.android.sdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A page built from its layout id: initView on the inflated view, then onReady. */
abstract class BaseFragment2 : BaseFragment() {
    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)
    abstract fun onReady()
    /**
     * Pages hide the title by default; override this to return false to keep it.
     */
    open fun isHideTitle() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false).also {
            // The safe call skips layouts that have no tv_title view.
            if (isHideTitle()) it.findViewById<View>(com.torrora.android.sdk.R.id.tv_title)?.visibility = View.GONE
            initView(it)
            // onReady runs after initView, and both run before the view is attached to the page.
            onReady()
        }

    /**
     * The loading dialog is shown with an empty message, and only when the host is a BaseActivity.
     */
    fun showLoading() = (activity as? BaseActivity)?.showLoading("")
    fun hideLoading() = (activity as? BaseActivity)?.dismissLoading()
}
