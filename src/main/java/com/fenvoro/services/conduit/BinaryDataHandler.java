/*
 * Encodes the rows of a RequestData as a compact binary stream and offers it through the
 * Activation DataHandler API as application/octet-stream. The stream is a header (version short,
 * flag-options short, an optional table name, a column count, then a type byte and a name for each
 * column), then a flag byte and a typed value for each column of each row, then an END_OF_STREAM
 * byte. writeTo can stream straight from requestData to its output. Or writeStart, writeCurrentRow
 * after each row and writeEnd build the bytes in memory, which writeTo or getTransferData then
 * hand out once. On that path writeStart swaps requestData for a wrapper that caches each row, so
 * the caller and the encoder read the same values.
 */
package com.fenvoro.services.conduit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;

public class BinaryDataHandler extends DataHandler {

    public static final String CONTENT_TYPE = "application/octet-stream";

    /**
     * The constructor always sets BINARY_PLUS_FLAG_OPTIONS_VERSION, and that version adds the
     * flag-options short right after the version short.
     */
    public static final short OLD_BINARY_VERSION_2 = 2;
    public static final short BINARY_PLUS_FLAG_OPTIONS_VERSION = 3;
    public static final short MAX_VERSION = BINARY_PLUS_FLAG_OPTIONS_VERSION;

    /**
     * Values of the per-value flag byte: NULL_FLAG means no value follows, 0 means the typed value
     * follows, BOOLEAN_TRUE is a whole true boolean with no further bytes, and END_OF_STREAM
     * follows the last row.
     */
    public static final byte NULL_FLAG = (byte) 1;
    public static final byte BOOLEAN_TRUE = (byte) (1 << 5);
    public static final byte END_OF_STREAM = (byte) (1 << 7);

    /**
     * Bitmask written into the header; setting TABLE_NAME_FLAG_OPTION makes the header carry the
     * table name.
     */
    public static final short NONE_FLAG_OPTION   = (short) 0;
    public static final short TABLE_NAME_FLAG_OPTION   = (short) (1 << 0);

    private String tableName;
    /**
     * Row source; writeStart replaces it with a caching wrapper, and writeEnd sets it to null.
     */
    private RequestData requestData;
    private short version;
    private short flagOptions;

    // writeStartInternal
    private int columnCount;
    /**
     * Type code of each column, where slot i holds column i+1; set by writeStartInternal and used
     * by the switch in writeRowInternal and by the wrapper.
     */
    private int[] types;
    // writeRowInternal
    private Calendar calendar;
    // write conversion
    private ByteArrayOutputStream byteMemoryStream;
    /**
     * Wraps byteMemoryStream; it is set only between writeStart and writeEnd.
     */
    private DataOutputStream dataMemoryStream;
    /**
     * myCharsLen is the capacity of myChars, and myBytes is three times that because each char
     * encodes to at most three bytes.
     */
    private int myCharsLen;
    private char[] myChars;
    private byte[] myBytes;
    // row count
    private int rowCount;

    /**
     * With no flag options the header carries no table name.
     */
    public BinaryDataHandler(String tableName, RequestData requestData) {
        this(tableName, requestData, NONE_FLAG_OPTION);
    }

    public BinaryDataHandler(String tableName, RequestData requestData, short flagOptions) {
        // The superclass gets a null object; the bytes come only from the writeTo and
        // getTransferData overrides.
        super(null, CONTENT_TYPE);
        this.tableName = tableName;
        this.requestData = requestData;
        version = BINARY_PLUS_FLAG_OPTIONS_VERSION;
        this.flagOptions = flagOptions;
        // write conversion buffers, grown on demand in writeUTF
        myCharsLen = 100;
        // Starting capacity is 100 chars and 300 bytes; writeUTF grows both for longer strings.
        myChars = new char[myCharsLen];
        myBytes = new byte[myCharsLen * 3];
    }

    // -----
    // ASSIGNABLE
    // -----

    @Override
    public CommandInfo[] getAllCommands() { return new CommandInfo[0]; }

    @Override
    public Object getBean(CommandInfo cmdinfo) { return null; }

    @Override
    public CommandInfo getCommand(String cmdName) { return null; }

    /**
     * getContent, getDataSource, getInputStream and getOutputStream all return null, so the
     * encoded bytes can be reached only through writeTo or getTransferData.
     */
    @Override
    public Object getContent() throws IOException { return null; }

    @Override
    public String getContentType() { return CONTENT_TYPE; }

    @Override
    public DataSource getDataSource() { return null; }

    @Override
    public InputStream getInputStream() throws IOException { return null; }

    /**
     * Returns the table name given to the constructor, which may be null.
     */
    @Override
    public String getName() { return tableName; }

    @Override
    public OutputStream getOutputStream() throws IOException { return null; }

    @Override
    public CommandInfo[] getPreferredCommands() { return new CommandInfo[0]; }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The flavor is compared by identity with the DataFlavor.imageFlavor constant. Bytes exist
        // only after writeStart, and they are released here, so a second call throws
        // UnsupportedFlavorException.
        if (flavor == DataFlavor.imageFlavor && byteMemoryStream != null) {
            byte[] data = byteMemoryStream.toByteArray();
            // garbage collect
            byteMemoryStream = null;
            return data;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    @Override
    public synchronized DataFlavor[] getTransferDataFlavors() {
        // A flavor is listed only while buffered bytes are waiting to be taken.
        return byteMemoryStream != null ? new DataFlavor[] {DataFlavor.imageFlavor} : new DataFlavor[0];
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor == DataFlavor.imageFlavor && byteMemoryStream != null;
    }

    @Override
    public synchronized void setCommandMap(CommandMap cmdmap) {}

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // Buffered bytes are copied out once and then dropped, so a later call takes the streaming
        // branch instead.
        if (byteMemoryStream != null) {
            byteMemoryStream.writeTo(outputStream);
            // garbage collect
            byteMemoryStream = null;
        }
        else {
            try {
                // The buffering wrapper needs the flush below to push its bytes out; the caller's
                // stream is not closed.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(outputStream));
                writeStartInternal(out);
                while (requestData.next()) {
                    writeRowInternal(out);
                }
                writeEndInternal(out);
                out.flush();
            }
            catch (SQLException ex) {
                // Only the text of the SQLException is carried over, because IOException(String)
                // attaches no cause.
                throw new IOException(ex.toString());
            }
        }
    }

    // -----
    // CONVERSION
    // ------

    public RequestData writeStart() throws IOException, SQLException {
        // Initial capacity of 1024 bytes; the stream grows as rows are added.
        byteMemoryStream = new ByteArrayOutputStream(1024);
        dataMemoryStream = new DataOutputStream(byteMemoryStream);
        writeStartInternal(dataMemoryStream);
        // Must follow writeStartInternal, which fills columnCount and types, because the wrapper
        // sizes its caches from them.
        requestData = new WrappedRequestData(requestData, columnCount, types);
        // The caller moves the returned wrapper forward with next() and calls writeCurrentRow
        // after each next that returns true.
        return requestData;
    }

    public void writeCurrentRow() throws IOException, SQLException {
        // Requires writeStart first; because requestData is now the wrapper, the values read here
        // come from the row cached by the caller's last next().
        writeRowInternal(dataMemoryStream);
    }

    public void writeEnd() throws IOException {
        // byteMemoryStream is kept, so writeTo or getTransferData can still hand out the bytes;
        // the row source is only dereferenced and is not closed.
        writeEndInternal(dataMemoryStream);
        dataMemoryStream.flush();
        // garbage collect
        dataMemoryStream = null;
        requestData = null;
    }

    // -----
    // ENCODING HELPER
    // ------

    private void writeStartInternal(DataOutputStream out) throws IOException, SQLException {
        RequestMetaData metaData = requestData.getMetaData();
        // Uses the default time zone, so timestamps are encoded as local date and time fields.
        calendar = Calendar.getInstance();

        // HEADER: VERSION + COLUMN DESCRIPTION

        // version
        out.writeShort(version);
        if (version >= BINARY_PLUS_FLAG_OPTIONS_VERSION) {

            // flagOptions
            out.writeShort(flagOptions);
            if ((flagOptions & TABLE_NAME_FLAG_OPTION) != 0) {
                // A null table name is written as an empty string, so the header still has its
                // length field.
                writeUTF(out, tableName != null ? tableName : "");
            }
        }

        // columnCount
        columnCount = metaData.getColumnCount();
        types = new int[columnCount];
        // writeShort keeps only the low 16 bits, so the count must fit in 16 bits for a reader to
        // get it back.
        out.writeShort(columnCount);

        // name, type
        for (int i = 0; i < columnCount; i++) {
            // Metadata indexes are 1-based, while the types array is 0-based.
            String name = metaData.getColumnName(i + 1);
            types[i] = metaData.getColumnType(i + 1);
            out.writeByte(types[i]);
            writeUTF(out, name);
        }
    }

    private void writeRowInternal(DataOutputStream out) throws IOException, SQLException {
        // Counts rows written through either path; the count is never reset.
        rowCount++;
        // write values
        for (int i = 0; i < columnCount; i++) {

            // VALUE

            switch (types[i]) {
                case RequestMetaData.STRING: {
                    String stringValue = requestData.getString(i + 1);
                    if (stringValue == null) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(0);
                        writeUTF(out, stringValue);
                    }
                    break;
                }
                case RequestMetaData.DOUBLE: {
                    double doubleValue = requestData.getDouble(i + 1);
                    // The numeric getters return 0 for SQL NULL, so wasNull is checked only when
                    // the value is 0.
                    if (doubleValue == 0 && requestData.wasNull()) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(0);
                        out.writeDouble(doubleValue);
                    }
                    break;
                }
                case RequestMetaData.INT64: {
                    long longValue = requestData.getLong(i + 1);
                    if (longValue == 0 && requestData.wasNull()) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(0);
                        out.writeLong(longValue);
                    }
                    break;
                }
                case RequestMetaData.INT32: {
                    int intValue = requestData.getInt(i + 1);
                    if (intValue == 0 && requestData.wasNull()) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(0);
                        out.writeInt(intValue);
                    }
                    break;
                }
                case RequestMetaData.INT16: {
                    short shortValue = requestData.getShort(i + 1);
                    if (shortValue == 0 && requestData.wasNull()) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(0);
                        out.writeShort(shortValue);
                    }
                    break;
                }
                case RequestMetaData.TIMESTAMP: {
                    Timestamp timestampValue = requestData.getTimestamp(i + 1);
                    if (timestampValue == null) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(0);
                        // Calendar months are 0-based, hence the +1 below. For example, month 7,
                        // day 4 and time 09:05:03.021 put the digits 0704090503021 after the
                        // year's digits.
                        calendar.setTime(timestampValue);
                        // encoded as the decimal digits yyyyMMddHHmmssSSS
                        long value =
                                calendar.get(Calendar.YEAR) * 10000000000000L +
                                (calendar.get(Calendar.MONTH) + 1) * 100000000000L +
                                calendar.get(Calendar.DAY_OF_MONTH) * 1000000000L +
                                calendar.get(Calendar.HOUR_OF_DAY) * 10000000L +
                                calendar.get(Calendar.MINUTE) * 100000L +
                                calendar.get(Calendar.SECOND) * 1000L +
                                calendar.get(Calendar.MILLISECOND);
                        out.writeLong(value);
                    }
                    break;
                }
                case RequestMetaData.BOOLEAN: {
                    boolean booleanValue = requestData.getBoolean(i + 1);
                    // True goes out as BOOLEAN_TRUE in the flag byte itself and false as 0, so a
                    // boolean has no value bytes.
                    if (!booleanValue && requestData.wasNull()) {
                        out.writeByte(NULL_FLAG);
                    }
                    else {
                        out.writeByte(booleanValue ? BOOLEAN_TRUE : 0);
                    }
                    break;
                }
                default: {
                    // unknown types are written as null
                    out.writeByte(NULL_FLAG);
                }
            }
        }
    }

    private void writeEndInternal(DataOutputStream out) throws IOException {
        // end of stream
        out.writeByte(END_OF_STREAM);
    }

    // writes an int byte length followed by the string encoded as modified UTF-8, reusing buffers
    private void writeUTF(DataOutputStream out, String value) throws IOException {
        int len = value.length();
        // Buffers only ever grow, to the longest string seen so far, and stay three bytes per
        // char.
        if (myCharsLen < len) {
            myCharsLen = len;
            myChars = new char[myCharsLen];
            myBytes = new byte[myCharsLen * 3];
        }

        value.getChars(0, len, myChars, 0);

        // Fast path for one ASCII char other than NUL: a length of 1 and a single byte.
        if (len == 1 && myChars[0] < 0x80 && myChars[0] > 0) {
            out.writeInt(1);
            out.write(myChars[0]);
        }
        else {
            // speed up copying chars into bytes
            int utflen = -1;
            // Each char is encoded on its own as in modified UTF-8, so a surrogate pair becomes
            // two 3-byte groups instead of one 4-byte sequence.
            for (int i = 0; i < len; i++) {
                int c = myChars[i];
                // Chars 1 to 127 take one byte.
                if ((c > 0) && (c < 128)) {
                    myBytes[++utflen] = (byte)c;
                }
                else if (c > 2047) {
                    myBytes[++utflen] = (byte)(0xE0 | ((c >> 12) & 0xF));
                    myBytes[++utflen] = (byte)(0x80 | ((c >>  6) & 0x3F));
                    myBytes[++utflen] = (byte)(0x80 | ((c >>  0) & 0x3F));
                } else {
                    // NUL and chars 128 to 2047 take two bytes; for example NUL gives 0xC0 0x80
                    // and 'é' (233) gives 0xC3 0xA9.
                    myBytes[++utflen] = (byte)(0xC0 | ((c >>  6) & 0x1F));
                    myBytes[++utflen] = (byte)(0x80 | ((c >>  0) & 0x3F));
                }
            }

            // utflen held the last index written, so the increment turns it into a byte count; an
            // empty string gives 0.
            if (++utflen < 0)
                throw new UTFDataFormatException();

            // The length is a 4-byte int, unlike the 2-byte length of DataOutputStream.writeUTF,
            // so strings longer than 65535 bytes fit.
            out.writeInt(utflen);
            out.write(myBytes, 0, utflen);
        }
    }

    /**
     * Rows encoded so far by writeRowInternal.
     */
    public int getRowCount() {
        return rowCount;
    }

    // internal helper class caching the current row's values while converting
    private static class WrappedRequestData implements RequestData {

        /**
         * The real row source, which next() reads and close() and getMetaData() pass through to.
         */
        private final RequestData requestData;
        private final int columnCount;
        private final int[] types;

        /**
         * One cache slot per column; next fills only the array that matches the column's type, and
         * a BOOLEAN is stored in shortValue as 1 or 0.
         */
        private final String[] stringValue;
        private final int[] intValue;
        private final short[] shortValue;
        private final long[] longValue;
        private final double[] doubleValue;
        private final Timestamp[] timestampValue;
        private final boolean[] wasNull;

        /**
         * Set by each getter that is backed by the cache, so wasNull reports on the last value
         * read, as in JDBC.
         */
        private boolean lastWasNull;

        public WrappedRequestData(RequestData requestData, int columnCount, final int[] types) {
            this.requestData = requestData;
            this.columnCount = columnCount;
            // The array is shared with the handler, so both read the same type codes.
            this.types = types;

            this.stringValue = new String[columnCount];
            this.intValue = new int[columnCount];
            this.shortValue = new short[columnCount];
            this.longValue = new long[columnCount];
            this.doubleValue = new double[columnCount];
            this.timestampValue = new Timestamp[columnCount];
            this.wasNull = new boolean[columnCount];
        }

        @Override
        public boolean next() throws SQLException {
            // When the source is used up, false is returned and the caches keep the previous row.
            if (!requestData.next()) return false;
            for (int i = 0; i < columnCount; i++) {
                switch (types[i]) {
                    case RequestMetaData.STRING:
                        stringValue[i] = requestData.getString(i + 1);
                        wasNull[i] = stringValue[i] == null;
                        break;
                    case RequestMetaData.DOUBLE:
                        doubleValue[i] = requestData.getDouble(i + 1);
                        wasNull[i] = doubleValue[i] == 0 && requestData.wasNull();
                        break;
                    case RequestMetaData.INT64:
                        longValue[i] = requestData.getLong(i + 1);
                        wasNull[i] = longValue[i] == 0 && requestData.wasNull();
                        break;
                    case RequestMetaData.INT32:
                        intValue[i] = requestData.getInt(i + 1);
                        wasNull[i] = intValue[i] == 0 && requestData.wasNull();
                        break;
                    case RequestMetaData.INT16:
                        shortValue[i] = requestData.getShort(i + 1);
                        wasNull[i] = shortValue[i] == 0 && requestData.wasNull();
                        break;
                    case RequestMetaData.TIMESTAMP:
                        timestampValue[i] = requestData.getTimestamp(i + 1);
                        wasNull[i] = timestampValue[i] == null;
                        break;
                    case RequestMetaData.BOOLEAN:
                        shortValue[i] = requestData.getBoolean(i + 1) ? (short)1 : (short)0;
                        wasNull[i] = shortValue[i] == 0 && requestData.wasNull();
                        break;
                    default:
                        // Columns of unknown type are always reported as null.
                        wasNull[i] = true;
                        break;
                }
            }
            return true;
        }

        @Override
        public void close() throws SQLException {
            requestData.close();
        }

        @Override
        public boolean wasNull() throws SQLException {
            // Reflects the last cached getter, not the live state of the source.
            return lastWasNull;
        }

        @Override
        public String getString(int columnIndex) throws SQLException {
            // Indexes are 1-based; an index of 0 or one above columnCount throws
            // ArrayIndexOutOfBoundsException.
            lastWasNull = wasNull[columnIndex - 1];
            return stringValue[columnIndex - 1];
        }

        @Override
        public boolean getBoolean(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            return shortValue[columnIndex - 1] != 0;
        }

        @Override
        public byte getByte(int columnIndex) throws SQLException {
            // getByte, getFloat, getDate and getClob have no cache behind them and throw.
            throw new UnsupportedOperationException("WrappedRequestData.getByte");
        }

        @Override
        public short getShort(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            return shortValue[columnIndex - 1];
        }

        @Override
        public int getInt(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            return intValue[columnIndex - 1];
        }

        @Override
        public long getLong(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            return longValue[columnIndex - 1];
        }

        @Override
        public float getFloat(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("WrappedRequestData.getFloat");
        }

        @Override
        public double getDouble(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            return doubleValue[columnIndex - 1];
        }

        @Override
        public Date getDate(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("WrappedRequestData.getDate");
        }

        @Override
        public Timestamp getTimestamp(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            return timestampValue[columnIndex - 1];
        }

        @Override
        public Clob getClob(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("WrappedRequestData.getClob");
        }

        @Override
        public Object getObject(int columnIndex) throws SQLException {
            lastWasNull = wasNull[columnIndex - 1];
            // Returns the cached string slot, which next fills only for STRING columns.
            return stringValue[columnIndex - 1];
        }

        @Override
        public RequestMetaData getMetaData() throws SQLException {
            return requestData.getMetaData();
        }
    }
}
