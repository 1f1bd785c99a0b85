/*
 * Checks the byte layout BinaryDataHandler writes for a table, using an in-memory Rows source that
 * answers JDBC-style getters from the ROWS table. The first test reads the stream back field by
 * field: a header with the table name and column descriptions, then one flag byte per cell
 * followed by the value unless the cell is null, then an end marker. The second test drives the
 * same rows through writeStart, writeCurrentRow and writeEnd. It checks that the buffered bytes
 * equal the streamed ones and can be taken only once.
 */
package com.fenvoro.services.conduit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class BinaryDataHandlerTest {

    /**
     * Names and types pair by index: TYPES[i] is the type code written for NAMES[i], and it
     * decides which getter and encoding the handler uses for that column.
     */
    static final String[] NAMES = { "S", "amount", "big", "count", "small", "when", "ok" };
    static final byte[] TYPES = { RequestMetaData.STRING, RequestMetaData.DOUBLE, RequestMetaData.INT64,
            RequestMetaData.INT32, RequestMetaData.INT16, RequestMetaData.TIMESTAMP, RequestMetaData.BOOLEAN };
    /**
     * The three rows hold ordinary values (multibyte UTF-8 text and a 2^40 long), then all nulls,
     * then zero, empty and false values that must not be mistaken for nulls.
     */
    static final Object[][] ROWS = {
            { "café €", 2.5, 1L << 40, -3, (short) 7, Timestamp.valueOf("2021-02-03 14:07:09.123"), true },
            { null, null, null, null, null, null, null },
            { "", 0.0, 0L, 0, (short) 0, Timestamp.valueOf("1999-12-31 23:59:59.0"), false } };

    /** The caller's rows, read the JDBC way. */
    static class Rows implements RequestData {
        /**
         * Starts before the first row, so the first next() moves to row 0, as with a JDBC result
         * set.
         */
        private int row = -1;
        private boolean wasNull;

        private Object get(int columnIndex) {
            Object value = ROWS[row][columnIndex - 1];
            // Records whether the last cell read was null, which wasNull reports afterwards.
            wasNull = value == null;
            return value;
        }

        private Number number(int columnIndex) {
            Object value = get(columnIndex);
            // A null becomes 0, so the primitive getters return 0 for a null cell as JDBC does;
            // only wasNull tells a null from a real zero, which the third row checks.
            return value == null ? 0 : (Number) value;
        }

        /**
         * Returns false once past the third row, leaving row at 3.
         */
        public boolean next() { return ++row < ROWS.length; }
        public void close() { }
        public boolean wasNull() { return wasNull; }
        public String getString(int columnIndex) { return (String) get(columnIndex); }
        /**
         * A null cell reads as false; wasNull still tells it apart.
         */
        public boolean getBoolean(int columnIndex) { return Boolean.TRUE.equals(get(columnIndex)); }
        public byte getByte(int columnIndex) { return number(columnIndex).byteValue(); }
        public short getShort(int columnIndex) { return number(columnIndex).shortValue(); }
        public int getInt(int columnIndex) { return number(columnIndex).intValue(); }
        public long getLong(int columnIndex) { return number(columnIndex).longValue(); }
        public float getFloat(int columnIndex) { return number(columnIndex).floatValue(); }
        public double getDouble(int columnIndex) { return number(columnIndex).doubleValue(); }
        public Date getDate(int columnIndex) { throw new UnsupportedOperationException(); }
        public Timestamp getTimestamp(int columnIndex) { return (Timestamp) get(columnIndex); }
        public Clob getClob(int columnIndex) { throw new UnsupportedOperationException(); }
        public Object getObject(int columnIndex) { return get(columnIndex); }

        public RequestMetaData getMetaData() {
            return new RequestMetaData() {
                public int getColumnCount() { return NAMES.length; }
                // Column indexes are 1-based, so index 1 maps to NAMES[0], "S".
                public String getColumnName(int columnIndex) { return NAMES[columnIndex - 1]; }
                public int getColumnType(int columnIndex) { return TYPES[columnIndex - 1]; }
            };
        }
    }

    /**
     * Reads a four-byte length, then that many UTF-8 bytes; the length counts bytes, not
     * characters, so "café €" has length 9 for 6 characters.
     */
    static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    void writeToEncodesHeaderRowsAndEnd() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BinaryDataHandler("ORDERS", new Rows(), BinaryDataHandler.TABLE_NAME_FLAG_OPTION).writeTo(out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));

        // The header is a short 3, the option flags as a short, the table name, the column count
        // as a short, then a type byte and a name for each column.
        assertEquals(3, in.readShort());
        assertEquals(BinaryDataHandler.TABLE_NAME_FLAG_OPTION, in.readShort());
        assertEquals("ORDERS", readString(in));
        assertEquals(NAMES.length, in.readShort());
        for (int i = 0; i < NAMES.length; i++) {
            assertEquals(TYPES[i], in.readByte());
            assertEquals(NAMES[i], readString(in));
        }

        // Each cell starts with a flag byte; 0 means a value of the column's type follows.
        assertEquals(0, in.readByte());
        assertEquals("café €", readString(in));
        assertEquals(0, in.readByte());
        assertEquals(2.5, in.readDouble());
        assertEquals(0, in.readByte());
        assertEquals(1L << 40, in.readLong());
        assertEquals(0, in.readByte());
        assertEquals(-3, in.readInt());
        assertEquals(0, in.readByte());
        assertEquals(7, in.readShort());
        assertEquals(0, in.readByte());
        // A timestamp is one long whose decimal digits are year, month, day, hour, minute, second
        // and milliseconds: 2021-02-03 14:07:09.123 becomes 20210203140709123.
        assertEquals(20210203140709123L, in.readLong());
        // A true boolean is carried by the flag byte alone, with no value after it.
        assertEquals(BinaryDataHandler.BOOLEAN_TRUE, in.readByte());

        // A null cell is NULL_FLAG with no value, whatever the column type.
        for (int i = 0; i < NAMES.length; i++)
            assertEquals(BinaryDataHandler.NULL_FLAG, in.readByte());

        assertEquals(0, in.readByte());
        assertEquals("", readString(in));
        // Zeros and false that are not null are values.
        assertEquals(0, in.readByte());
        assertEquals(0.0, in.readDouble());
        assertEquals(0, in.readByte());
        assertEquals(0L, in.readLong());
        assertEquals(0, in.readByte());
        assertEquals(0, in.readInt());
        assertEquals(0, in.readByte());
        assertEquals(0, in.readShort());
        assertEquals(0, in.readByte());
        assertEquals(19991231235959000L, in.readLong());
        // False is a 0 flag with no value after it, so the next byte is already the end marker.
        assertEquals(0, in.readByte());

        assertEquals(BinaryDataHandler.END_OF_STREAM, in.readByte());
        // Nothing may follow the end marker.
        assertEquals(-1, in.read());
    }

    @Test
    void bufferedRowsGiveTheSameBytesOnce() throws Exception {
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        // Neither handler in this test gets an option argument, so both write the same header and
        // their bytes can be compared.
        new BinaryDataHandler("ORDERS", new Rows()).writeTo(streamed);

        BinaryDataHandler handler = new BinaryDataHandler("ORDERS", new Rows());
        // writeStart writes the header and returns the rows, which the caller advances itself;
        // writeCurrentRow encodes whichever row is current.
        RequestData rows = handler.writeStart();
        while (rows.next())
            handler.writeCurrentRow();
        handler.writeEnd();
        assertEquals(3, handler.getRowCount());
        // The buffered bytes come back from getTransferData; a second call throws
        // UnsupportedFlavorException, so they can be taken only once.
        assertArrayEquals(streamed.toByteArray(), (byte[]) handler.getTransferData(DataFlavor.imageFlavor));
        assertThrows(UnsupportedFlavorException.class, () -> handler.getTransferData(DataFlavor.imageFlavor));
    }
}
