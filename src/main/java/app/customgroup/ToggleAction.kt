package app.customgroup

/** What a bulk toggle of the filtered content did to the selected group. */
enum class ToggleAction { ADD, REMOVE }
