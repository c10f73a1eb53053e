package com.bridalia.app.v4.download;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.db.sqlite.ColumnDbType;

/** The download list keeps each row's kind as an INTEGER; unknown codes read back as UNKNOW. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTypeConverterTest {

    @Test
    public void typeIsStoredAsItsCodeAndReadBack() {
        DownloadTypeConverter converter = new DownloadTypeConverter();
        assertEquals(ColumnDbType.INTEGER, converter.getColumnDbType());

        MatrixCursor cursor = new MatrixCursor(new String[]{"download_type"});
        for (DownloadType type : DownloadType.values()) {
            cursor.addRow(new Object[]{converter.fieldValue2DbValue(type)});
        }
        cursor.addRow(new Object[]{7});
        Cursor c = cursor;
        for (DownloadType type : DownloadType.values()) {
            c.moveToNext();
            assertEquals(type, converter.getFieldValue(c, 0));
        }
        c.moveToNext();
        assertEquals(DownloadType.UNKNOW, converter.getFieldValue(c, 0));
    }
}
