package repository

/**
 * The custom group repository of CustomGroupManagementActivity: SerieDaoImpl built from an
 * AppDatabase holds the group, entry, film, series, channel and playlist DAOs it works with.
 */
typealias CustomGroupRepository = app.dao.SerieDaoImpl
