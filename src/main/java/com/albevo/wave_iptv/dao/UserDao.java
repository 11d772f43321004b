/*
 * Stores user profiles: lookups by name and id, the list and count of all users, the most recently
 * active user, a LiveData view of one user, and writes. resetSessions is the one default with
 * logic of its own. It loads every user and saves back only those whose lastActiveAt was set.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import androidx.lifecycle.LiveData;

public interface UserDao {

    UserEntity findByName(String name);

    ArrayList<UserEntity> getAllUsers();

    default void deleteUser(long userId) {
        updateById(userId);
    }

    int countUsers();

    default UserEntity getCurrentUser() {
        return getLastActiveUser();
    }

    default LiveData getUserSummary(long userId) {
        return observeUser(userId);
    }

    default void deleteUserData(long userId) {
        deleteForUser(userId);
    }

    long insertUser(UserEntity user);

    UserEntity findById(long id);

    void updateUser(UserEntity user);

    UserEntity getLastActiveUser();

    LiveData<UserEntity> observeUser(long userId);

    // Names some callers use for the queries above.
    default ArrayList getAll() {
        return getAllUsers();
    }

    default UserEntity getUserById(long userId) {
        return findById(userId);
    }

    default void deleteById(long userId) {
        deleteUser(userId);
    }

    // Queries its implementation runs under these names.
    void updateById(long id);
    void deleteForUser(long userId);

    /** Clears every user's last activity time, so no profile counts as the one last used. */
    default void resetSessions() {
        // A null list ends the method with no writes. Null entries and users already cleared are
        // skipped, so with three users of whom one has no lastActiveAt, exactly two updateUser
        // calls are made.
        ArrayList<UserEntity> users = getAllUsers();
        if (users == null) {
            return;
        }
        for (UserEntity user : users) {
            if (user != null && user.lastActiveAt != null) {
                user.lastActiveAt = null;
                updateUser(user);
            }
        }
    }
}
