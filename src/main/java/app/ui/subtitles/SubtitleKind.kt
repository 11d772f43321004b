package app.ui.subtitles

/** What a subtitle is searched for: a film (its own TMDB id) or a series episode (the series' TMDB id). */
enum class SubtitleKind {
    MOVIE,
    EPISODE
}
