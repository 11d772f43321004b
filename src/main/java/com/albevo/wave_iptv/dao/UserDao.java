package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import androidx.lifecycle.LiveData;

public interface UserDao {

    /**
     * Looked up by name alone, returning a single entity.
     */
    UserEntity findByName(String name);

    ArrayList<UserEntity> getAllUsers();

    void deleteUser(long userId);

    int countUsers();

    UserEntity getCurrentUser();

    LiveData getUserSummary(long userId);

    /**
     * Takes only the user id, like deleteUser.
     */
    void deleteUserData(long userId);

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
}
