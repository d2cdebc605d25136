/*
 * View contract for toggling progress and for attaching or detaching a presenter of type T.
 */
package com.garlevio.mrahotel

interface  BaseView<T> {
    fun showProgress()
    fun hideProgress()
    fun attachPresenter(presenter: T)
    fun detachPresenter()
}
