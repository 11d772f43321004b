package app.ui

/**
 * Three-slot result. Access-code calls: value = the AccessCodeError (null on success), count = the
 * backend message, flag = success. Vote lookups: value = the average, count = the number of votes.
 * Pending loads: value = the future (also [future]), count = the running task; HTTP calls keep the
 * call in value (also [delegate]).
 */
class ResultWrapper(@JvmField val value: Any?, @JvmField val count: Any?, @JvmField val flag: Boolean) {
    @JvmField
    val future: Any? = value

    @JvmField
    val delegate: Any? = value

    /** The payload that came with the result (the message of an access-code result). */
    fun getData(): Any? = count
}
