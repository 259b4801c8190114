package com.caldanor.database;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room stores the entities' timeStamp (java.util.Date) in its INTEGER column as milliseconds since
 * the epoch; null stays null.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timeStamp) {
        return timeStamp == null ? null : new Date(timeStamp);
    }

    @TypeConverter
    public static Long toTimeStamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
