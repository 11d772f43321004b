/*
 * Stores reminders keyed by user and start time. It offers insert and update, a lookup at a given
 * start, the next reminder after a LocalDateTime, the due ones up to a given time, and deletes by
 * id, by user and start, by user, or by playlist. The defaults forward their arguments
 * positionally to these queries.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ReminderEntity;

import java.time.LocalDateTime;

import java.util.ArrayList;

public interface ReminderDao {

    void insertReminder(ReminderEntity reminder);

    default void deleteReminder(long reminderId, long playlistId) {
        deleteByUserAndStart(reminderId, playlistId);
    }

    default ReminderEntity findReminder(long reminderId, long playlistId) {
        return findReminderAt(reminderId, playlistId);
    }

    default ReminderEntity findReminderForProperty(long playlistId, LocalDateTime property) {
        return getNextReminder(playlistId, property);
    }

    default ArrayList getRemindersForProperty(long playlistId, LocalDateTime property) {
        return getDueReminders(playlistId, property);
    }

    default void deleteByPlaylist(long playlistId) {
        deleteRemindersOfPlaylist(playlistId);
    }

    void updateReminder(ReminderEntity reminder);

    /**
     * The start is a long of milliseconds, while getNextReminder and getDueReminders take a
     * LocalDateTime, which carries no time zone or offset.
     */
    ReminderEntity findReminderAt(long userId, long programStartUtcMillis);

    ReminderEntity getNextReminder(long userId, LocalDateTime after);

    ArrayList<ReminderEntity> getDueReminders(long userId, LocalDateTime now);

    void deleteById(long reminderId);

    // Names some callers use for the queries above.
    default ReminderEntity findNext(long userId, LocalDateTime after) {
        return getNextReminder(userId, after);
    }

    default ArrayList<ReminderEntity> findUpcoming(long userId, LocalDateTime now) {
        return getDueReminders(userId, now);
    }

    // Queries its implementation runs under these names.
    void deleteByUserAndStart(long userId, long startMillis);
    void updateById(long id);
    void deleteForUser(long userId);
    void deleteRemindersOfPlaylist(long playlistId);
}
