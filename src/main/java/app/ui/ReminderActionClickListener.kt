package app.ui

/** Buttons of the reminder popup (0 watch, 1 snooze, 2 dismiss): the player's reminder click listener. */
typealias ReminderActionClickListener = ReminderClickListener
