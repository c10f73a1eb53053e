/*
 * Lets the xUtils database store a DownloadType field as an INTEGER column holding value(), and
 * read it back through DownloadType.valueOf.
 */
package com.bridalia.app.v4.download;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class DownloadTypeConverter implements ColumnConverter<DownloadType> {

    @Override
    public DownloadType getFieldValue(Cursor cursor, int index) {
        // A stored code outside 0 to 2 loads as UNKNOW.
        int valueInDb = cursor.getInt(index);
        DownloadType value = DownloadType.valueOf(valueInDb);

        return value;
    }

    @Override
    public Object fieldValue2DbValue(DownloadType fieldValue) {
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
