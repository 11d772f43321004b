/*
 * Persists one parental code record per user id, with a save and a read of the whole entity. Each
 * default forwards its user id unchanged to resetFailedAttempts, registerFailedAttempt or
 * setPinCode.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;

public interface ParentalCodeDao {

    default void deleteByUser(long userId) {
        resetFailedAttempts(userId);
    }

    default void clearCode(long userId) {
        registerFailedAttempt(userId);
    }

    default void updateCode(long userId, String parentalCode) {
        setPinCode(userId, parentalCode);
    }

    void saveCode(ParentalCodeEntity parentalCode);

    ParentalCodeEntity getCode(long userId);

    // Queries its implementation runs under these names.
    void resetFailedAttempts(long userId);
    void registerFailedAttempt(long userId);
    void setPinCode(long userId, String pinCode);
}
