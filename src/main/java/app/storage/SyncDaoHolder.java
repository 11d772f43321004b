package app.storage;

/** The DAOs the cloud playlist sync writes through: the local-to-remote playlist mapping. */
public final class SyncDaoHolder {
    public final Object mappingDao;

    public SyncDaoHolder(Object mappingDao) {
        this.mappingDao = mappingDao;
    }
}
