/*
 * Presenter contract with a single onDestroy callback that every implementer must provide.
 */
package com.garlevio.mrahotel

interface BasePresenter {
    fun onDestroy()
}
