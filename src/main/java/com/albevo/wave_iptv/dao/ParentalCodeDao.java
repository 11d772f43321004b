package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;

/**
 * Every method is scoped by user id alone. getCode returns a single entity.
 */
public interface ParentalCodeDao {

    void deleteByUser(long userId);

    void clearCode(long userId);

    void updateCode(long userId, String parentalCode);

    void saveCode(ParentalCodeEntity parentalCode);

    ParentalCodeEntity getCode(long userId);
}
