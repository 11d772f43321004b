/*
 * Declares one operation: deleting a row by its long id.
 */
package com.albevo.wave_iptv.dao;

public interface ContinueWatchingDao {

    void deleteById(long id);
}
