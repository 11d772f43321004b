package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ReminderEntity;

import java.time.LocalDateTime;

import java.util.ArrayList;

public interface ReminderDao {

    void insertReminder(ReminderEntity reminder);

    /**
     * Both the reminder id and the playlist id are needed to delete or find a single reminder.
     */
    void deleteReminder(long reminderId, long playlistId);

    ReminderEntity findReminder(long reminderId, long playlistId);

    /**
     * Matched by PropertyHolder within one playlist. The list form below may return several
     * reminders.
     */
    ReminderEntity findReminderForProperty(long playlistId, LocalDateTime property);

    ArrayList getRemindersForProperty(long playlistId, LocalDateTime property);

    void deleteByPlaylist(long playlistId);

    void updateReminder(ReminderEntity reminder);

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
}
