/*
 * After a CreateOrderMultipleTask finishes, re-enables the pay button and copies the task's
 * response into a fresh Ref. Then, on the main thread, it opens the payment webview when the
 * status code is "000" and otherwise shows an error dialog.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.util.Log
import android.view.View
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.detailresto.DetailRestoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import retrofit2.Response

private suspend fun DetailOrderRestaurantActivity.handleCreateOrderMultipleResponse(
    response: Ref.ObjectRef<Response<*>?>
) {
    val statusCode = (response.element?.body() as DetailRestoResponse?)?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            val webview =
                (response.element?.body() as DetailRestoResponse?)?.payload?.webview
            // A "000" status without a webview does nothing: there is no navigation and no dialog.
            webview?.let { goToPayNow(it) }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to create order multiple resto. Please try again")
        }
    }
}

internal suspend fun DetailOrderRestaurantActivity.showOrderMultipleResult(task: CreateOrderMultipleTask) {
    // The button is enabled before the response is examined, so it is usable again after both
    // success and failure.
    findViewById<View>(R.id.btnPayNow).isEnabled = true
    handleCreateOrderMultipleResponse(Ref.ObjectRef<Response<*>?>().also { it.element = task.response.element })
}
