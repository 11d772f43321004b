package app.ui

/**
 * A row of the group visibility list: its parental lock state (selected) and group id (timestamp).
 * The list holds StateHolder rows, so this is that class under the name the long-press code uses.
 */
typealias ExcludedGroup = StateHolder
