/*
 * Immutable value holding a server URL with a username and password.
 */
package app.ui

data class TimeshiftCredentials(
    val serverUrl: String,
    val username: String,
    val password: String
)
