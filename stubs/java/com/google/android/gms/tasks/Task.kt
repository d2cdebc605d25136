// Stand-in for Google Play services' Task: here always complete, holding either a result or the exception that
// ended it.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val exception: Exception?) {
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
            throw IllegalStateException(exception)
        }
        return result
    }
}
