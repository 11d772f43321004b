package app.result

/** Outcome of an asynchronous call: onSuccess with its value, or onError with the failure. */
interface ResultListener<T> {
    fun onError(e: Throwable)

    fun onSuccess(value: T)
}
