package app.ui

/** The films screen's group task (mode 1 renames a group) under the name the rename dialog uses. */
typealias GroupActionRunnable = GroupActionTask
