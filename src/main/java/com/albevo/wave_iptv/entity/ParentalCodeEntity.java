/*
 * Room row of parental_codes, with one row per user. userId is the key and is not generated, so it
 * has to be set before insert. The row holds the pin code as a string, an active flag, a count of
 * failed attempts and the last update date.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.Date;

/**
 * Row of the parental_codes table.
 */
@Entity(tableName = "parental_codes")
public class ParentalCodeEntity {

    @PrimaryKey(autoGenerate = false) public long userId;
    public String pinCode;
    public boolean isActive;
    public int failedAttempts;
    public Date lastUpdated;

    public ParentalCodeEntity() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setFailedAttempts(int failedAttempts) {
        this.failedAttempts = failedAttempts;
    }

}
