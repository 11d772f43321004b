package app.ui

/** Marks the activity that hosts the EPG channel-assignment list (ClickDispatcher kind 10). */
interface AssignmentListHost
