package app.ui

/** Programme of a guide cell as the options popup sees it. */
typealias ProgramInfo = ProgramEntry
