package app.ui

/** A channel row of the guide, known by its id. */
interface GuideChannel {
    val id: String
}
