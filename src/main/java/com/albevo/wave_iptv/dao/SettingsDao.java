package com.albevo.wave_iptv.dao;

/**
 * DAO of a table that clearAllTables empties; no query of its own is used.
 */
public interface SettingsDao {
}
