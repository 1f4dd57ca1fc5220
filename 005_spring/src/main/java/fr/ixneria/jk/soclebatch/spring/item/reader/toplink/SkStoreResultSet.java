/*
 * Adapts a Result<T> to the JDBC ResultSet interface so that code expecting a forward-only,
 * read-only cursor can consume it. The constructor takes an iterator from the Result once. next()
 * advances that iterator and counts rows in rowId, while every column getter reads from the
 * wrapped Result by index or label rather than from the element the iterator returned. close()
 * releases the Result and nulls the reference, which is exactly what isClosed() tests. Cursor
 * moves other than next(), every update, streams, metadata and the Calendar, Map and Class
 * variants raise UnsupportedOperationException through one shared helper.
 */
package fr.ixneria.jk.soclebatch.spring.item.reader.toplink;

import fr.ixneria.jb.Result;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * la class {@link SkStoreResultSet} permet d'encapsuler un {@link Result}.
 */
public class SkStoreResultSet<T> implements ResultSet {

    /** le {@link Result}. */
    private transient Result<T> storeResult;

    /** l'iterator du resultat. */
    private final transient Iterator<T> iteratorResult;

    /** l'id de l'objet courant. */
    private transient int rowId;

    /**
     * Hands out the wrapped Result itself; once close() has run the field is null, so this returns
     * null from then on.
     */
    public Result<T> getStoreResult() {
        return storeResult;
    }

    /**
     * Returns storeResult.getObject() cast to T with no runtime check, so a wrong T only surfaces
     * where the caller uses the value. The element fetched in next() is not what is returned here.
     * After close() this throws NullPointerException because storeResult is null.
     */
    public T getCurrentObject() {
        return (T) storeResult.getObject();
    }

    /**
     * Leve toujours une UnsupportedOperationException indiquant que la methode n'est pas supportee.
     *
     * @return ne retourne jamais
     */
    static SQLException getUnsupportedException() {
        // Throws the unchecked UnsupportedOperationException instead of returning. The declared
        // SQLException return type only lets callers write "throw getUnsupportedException()" so
        // the compiler accepts that their method ends there. Code catching SQLException around
        // these calls will not catch what comes out of here.
        throw new UnsupportedOperationException("cette fonction n'est pas supportee");
    }

    /**
     * Constructeur à partir d'un resultat.
     *
     * @param result
     *            le resultat
     */
    public SkStoreResultSet(final Result<T> result) {
        // rowId starts at -1 so that getRow() reports 0 before the first next(). Assigning it
        // before the null check is harmless: when the check fails, no instance is produced.
        rowId = -1;
        // Spring's Assert.notNull throws IllegalArgumentException with this message when result is
        // null. Only close() ever sets the field to null afterwards, so storeResult is non-null on
        // every live instance until then.
        Assert.notNull(result, "le Store Result est null");
        this.storeResult = result;
        // The iterator is obtained once and kept in a final field. Each later next() advances this
        // same iterator and nothing rewinds it, so the cursor can only move forward, as getType()
        // reports.
        iteratorResult = result.toIterator();
    }

    /**
     * @return true on peut encore avancer, false sinon.
     */
    public boolean next() throws SQLException {
        // Stays false when the iterator is null or exhausted, so in those cases next() returns
        // false without touching rowId.
        boolean isNext = false;
        if (iteratorResult != null) {
            isNext = iteratorResult.hasNext();
            if (isNext) {
                // rowId grows only when an element exists. With two elements, three calls return
                // true, true, false; rowId goes -1, 0, 1 and then stays at 1, and getRow() gives
                // 1, then 2, then still 2.
                rowId++;
                // The element is read only to move the iterator forward and is then discarded;
                // column getters query storeResult, not this element.
                iteratorResult.next();
            }
        }

        return isNext;
    }

    public void close() throws SQLException {
        // Resetting rowId makes getRow() return 0 after close. The final iterator field is left
        // untouched.
        rowId = -1;
        // The null check lets close() be called twice; the second call finds storeResult null and
        // only resets rowId again. Nulling the field is also what flips isClosed() to true, and
        // any getter that dereferences storeResult afterwards throws NullPointerException.
        if (storeResult != null) {
            storeResult.close();
            storeResult = null;
        }
    }

    public boolean wasNull() throws SQLException {
        throw getUnsupportedException();
    }

    @Override
    public String getString(final int columnIndex) throws SQLException {
        // Index-based getters pass columnIndex to the Result unchanged, with no offset applied.
        // JDBC numbers columns from 1, so the two agree only if the Result uses the same base.
        return storeResult.getString(columnIndex);
    }

    @Override
    public boolean getBoolean(final int columnIndex) throws SQLException {
        // The primitive getters delegate to the Result's *Value methods; conversion and the
        // handling of a missing value are left entirely to Result.
        return storeResult.getBooleanValue(columnIndex);
    }

    public byte getByte(final int columnIndex) throws SQLException {
        return storeResult.getByteValue(columnIndex);
    }

    public short getShort(final int columnIndex) throws SQLException {
        return storeResult.getShortValue(columnIndex);
    }

    public int getInt(final int columnIndex) throws SQLException {
        return storeResult.getIntValue(columnIndex);
    }

    public long getLong(final int columnIndex) throws SQLException {
        return storeResult.getLongValue(columnIndex);
    }

    public float getFloat(final int columnIndex) throws SQLException {
        return storeResult.getFloatValue(columnIndex);
    }

    public double getDouble(final int columnIndex) throws SQLException {
        return storeResult.getDoubleValue(columnIndex);
    }

    /**
     * @deprecated
     */
    public BigDecimal getBigDecimal(final int columnIndex, final int scale) {
        // The scale argument is not passed on. The BigDecimal comes back exactly as the
        // one-argument Result.getBigDecimal gives it, the same value that getBigDecimal(int)
        // further down returns.
        return storeResult.getBigDecimal(columnIndex);
    }

    public byte[] getBytes(final int columnIndex) throws SQLException {
        return storeResult.getBytesValues(columnIndex);
    }

    public Date getDate(final int columnIndex) throws SQLException {
        // Dates come back as java.sql.Date from getSQLDate. Time-only values are not offered:
        // getTime just below throws.
        return storeResult.getSQLDate(columnIndex);
    }

    public Time getTime(final int columnIndex) throws SQLException {
        throw getUnsupportedException();
    }

    public Timestamp getTimestamp(final int columnIndex) throws SQLException {
        // Read without a Calendar. The Calendar overloads further down throw, so any time-zone
        // handling is whatever Result applies.
        return storeResult.getTimestamp(columnIndex);
    }

    public InputStream getAsciiStream(final int columnIndex) throws SQLException {
        // The three stream getters by index all throw; character or byte data has to be read
        // through getString or getBytes instead.
        throw getUnsupportedException();
    }

    public InputStream getUnicodeStream(final int columnIndex) throws SQLException {
        throw getUnsupportedException();
    }

    public InputStream getBinaryStream(final int columnIndex) throws SQLException {
        throw getUnsupportedException();
    }

    @Override
    public String getString(final String columnLabel) throws SQLException {
        // Label-based getters mirror the index-based ones, handing columnLabel to the matching
        // Result method. Label lookups do not go through findColumn, which throws.
        return storeResult.getString(columnLabel);
    }

    public boolean getBoolean(final String columnLabel) throws SQLException {
        return storeResult.getBooleanValue(columnLabel);
    }

    public byte getByte(final String columnLabel) throws SQLException {
        return storeResult.getByte(columnLabel);
    }

    public short getShort(final String columnLabel) throws SQLException {
        return storeResult.getShortValue(columnLabel);
    }

    public int getInt(final String columnLabel) throws SQLException {
        return storeResult.getIntValue(columnLabel);
    }

    public long getLong(final String columnLabel) throws SQLException {
        return storeResult.getLongValue(columnLabel);
    }

    public float getFloat(final String columnLabel) throws SQLException {
        return storeResult.getFloatValue(columnLabel);
    }

    public double getDouble(final String columnLabel) throws SQLException {
        return storeResult.getDoubleValue(columnLabel);
    }

    /**
     * @deprecated
     */
    public BigDecimal getBigDecimal(final String columnLabel, final int scale) throws SQLException {
        // As in the index variant, scale is ignored and the value is returned at whatever scale
        // the Result holds.
        return storeResult.getBigDecimal(columnLabel);
    }

    public byte[] getBytes(final String columnLabel) throws SQLException {
        return storeResult.getBytesValues(columnLabel);
    }

    public Date getDate(final String columnLabel) throws SQLException {
        return storeResult.getSQLDate(columnLabel);
    }

    public Time getTime(final String columnLabel) throws SQLException {
        throw getUnsupportedException();
    }

    public Timestamp getTimestamp(final String columnLabel) throws SQLException {
        return storeResult.getTimestamp(columnLabel);
    }

    public InputStream getAsciiStream(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public InputStream getUnicodeStream(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public InputStream getBinaryStream(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public SQLWarning getWarnings() throws SQLException {
        // Reading warnings throws, while clearWarnings below has an empty body. Code that clears
        // warnings as routine keeps working; code that reads them does not.
        throw getUnsupportedException();
    }

    /**
     * An empty body rather than a throw, so calling this has no effect and never fails.
     */
    public void clearWarnings() throws SQLException {
        // On ne supporte pas.
    }

    public String getCursorName() throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    /**
     * With no metadata, the column count and names cannot be discovered through this wrapper;
     * callers must already know the indexes or labels they read.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public Object getObject(final int columnIndex) throws SQLException {
        // Returns whatever Result.get yields for the index, with no conversion. The getObject
        // overloads taking a Map or a Class throw instead.
        return storeResult.get(columnIndex);
    }

    public Object getObject(final String columnLabel) throws SQLException {
        return storeResult.get(columnLabel);
    }

    /**
     * Because this throws, code that first maps labels to indexes will fail here and must call the
     * label getters directly.
     */
    public int findColumn(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public Reader getCharacterStream(final int columnIndex) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public Reader getCharacterStream(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
        // This scale-less getBigDecimal and the deprecated scaled one reach the same Result
        // method, so both return the same value for a column.
        return storeResult.getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(final String columnLabel) throws SQLException {
        return storeResult.getBigDecimal(columnLabel);
    }

    /**
     * The position queries isBeforeFirst, isAfterLast, isFirst and isLast all throw. rowId is
     * tracked, but only getRow() exposes it.
     */
    public boolean isBeforeFirst() throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public boolean isAfterLast() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public boolean isFirst() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public boolean isLast() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void beforeFirst() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void afterLast() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * Jumping to the first or last row, like absolute and relative below, throws; next() is the
     * only way the cursor moves.
     */
    public boolean first() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public boolean last() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public int getRow() throws SQLException {
        // Derived from rowId. Before any next() it is -1, giving 0; after the first successful
        // next() it gives 1. Once the iterator is exhausted it stays at the number of rows read,
        // and after close() it drops back to 0.
        return rowId + 1;
    }

    public boolean absolute(final int row) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public boolean relative(final int rows) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * No backward move is possible, since the underlying iterator is single-pass.
     */
    public boolean previous() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * Fetch direction and size are refused outright rather than accepted and ignored, so a caller
     * that sets a fetch size on every result set gets UnsupportedOperationException here.
     */
    public void setFetchDirection(final int direction) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public int getFetchDirection() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void setFetchSize(final int rows) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public int getFetchSize() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public int getType() throws SQLException {
        // The reported type matches the only movement offered, the single pass made by next().
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() throws SQLException {
        // Read-only matches the class: every updateXxx method, and insertRow, updateRow and
        // deleteRow, throws.
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Row change flags are not tracked, so rowUpdated, rowInserted and rowDeleted all throw rather
     * than answering false.
     */
    public boolean rowUpdated() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public boolean rowInserted() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public boolean rowDeleted() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * Every index-based update method from here on throws; this class has no write path back into
     * the Result.
     */
    public void updateNull(final int columnIndex) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void updateBoolean(final int columnIndex, final boolean value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateByte(final int columnIndex, final byte value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateShort(final int columnIndex, final short value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateInt(final int columnIndex, final int value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateLong(final int columnIndex, final long value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void updateFloat(final int columnIndex, final float value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateDouble(final int columnIndex, final double value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBigDecimal(final int columnIndex, final BigDecimal value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateString(final int columnIndex, final String value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBytes(final int columnIndex, final byte[] value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateDate(final int columnIndex, final Date value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateTime(final int columnIndex, final Time value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateTimestamp(final int columnIndex, final Timestamp value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateAsciiStream(final int columnIndex, final InputStream value, final int length) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBinaryStream(final int columnIndex, final InputStream value, final int length)
            throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateCharacterStream(final int columnIndex, final Reader value, final int length) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateObject(final int columnIndex, final Object value, final int scaleOrLength) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateObject(final int columnIndex, final Object value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * The label-based update methods throw in the same way as the index-based ones above.
     */
    public void updateNull(final String columnLabel) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBoolean(final String columnLabel, final boolean value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateByte(final String columnLabel, final byte value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateShort(final String columnLabel, final short value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateInt(final String columnLabel, final int value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void updateLong(final String columnLabel, final long value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateFloat(final String columnLabel, final float value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateDouble(final String columnLabel, final double value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBigDecimal(final String columnLabel, final BigDecimal value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateString(final String columnLabel, final String value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBytes(final String columnLabel, final byte[] value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateDate(final String columnLabel, final Date value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateTime(final String columnLabel, final Time value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateTimestamp(final String columnLabel, final Timestamp value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateAsciiStream(final String columnLabel, final InputStream value, final int length)
            throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBinaryStream(final String columnLabel, final InputStream value, final int length)
            throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateCharacterStream(final String columnLabel, final Reader reader, final int length)
            throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateObject(final String columnLabel, final Object value, final int scaleOrLength)
            throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void updateObject(final String columnLabel, final Object value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * Row-level changes (insert, update, delete, refresh, cancel, and moving to the insert row)
     * are all refused.
     */
    public void insertRow() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateRow() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void deleteRow() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void refreshRow() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void cancelRowUpdates() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void moveToInsertRow() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void moveToCurrentRow() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * No Statement stands behind this object, since it is built from a Result alone.
     */
    public Statement getStatement() throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * Custom type maps are not supported by either getObject overload taking a Map.
     */
    public Object getObject(final int columnIndex, final Map<String, Class<?>> map) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Ref getRef(final int columnIndex) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Blob getBlob(final int columnIndex) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Clob getClob(final int columnIndex) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Array getArray(final int columnIndex) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Object getObject(final String columnLabel, final Map<String, Class<?>> map) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Ref getRef(final String columnLabel) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public Blob getBlob(final String columnLabel) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Clob getClob(final String columnLabel) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Array getArray(final String columnLabel) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * Every Calendar-taking variant of getDate, getTime and getTimestamp throws, unlike getDate
     * and getTimestamp without a Calendar, which delegate to the Result.
     */
    public Date getDate(final int columnIndex, final Calendar cal) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Date getDate(final String columnLabel, final Calendar cal) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Time getTime(final int columnIndex, final Calendar cal) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Time getTime(final String columnLabel, final Calendar cal) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Timestamp getTimestamp(final int columnIndex, final Calendar cal) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public Timestamp getTimestamp(final String columnLabel, final Calendar cal) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    /**
     * URL values are not offered, by index or by label.
     */
    public URL getURL(final int columnIndex) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public URL getURL(final String columnLabel) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateRef(final int columnIndex, final Ref value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();

    }

    public void updateRef(final String columnLabel, final Ref value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBlob(final int columnIndex, final Blob value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateBlob(final String columnLabel, final Blob value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateClob(final int columnIndex, final Clob value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateClob(final String columnLabel, final Clob value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateArray(final int columnIndex, final Array value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public void updateArray(final String columnLabel, final Array value) throws SQLException {
        // On ne supporte pas.

        throw getUnsupportedException();
    }

    public int getHoldability() throws SQLException {
        // Holdability throws rather than returning a constant, unlike getType and getConcurrency,
        // which return fixed values.
        throw getUnsupportedException();
    }

    public boolean isClosed() throws SQLException {
        // The closed state is derived only from storeResult being null, which close() sets. The
        // constructor's assertion means a new instance always reports false.
        return storeResult == null;
    }

    public void updateNCharacterStream(final int columnIndex, final Reader value) throws SQLException {
        throw getUnsupportedException();
    }

    /**
     * JDBC RowId values are not offered; the rowId field is only a row counter and is unrelated to
     * this type.
     */
    public RowId getRowId(final int columnIndex) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public RowId getRowId(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public void updateRowId(final int columnIndex, final RowId value) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();

    }

    public void updateRowId(final String columnLabel, final RowId value) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();

    }

    public void updateNString(final int columnIndex, final String nString) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public void updateNString(final String columnLabel, final String nString) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public void updateNClob(final int columnIndex, final NClob nClob) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public void updateNClob(final String columnLabel, final NClob nClob) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();

    }

    public NClob getNClob(final int columnIndex) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public NClob getNClob(final String columnLabel) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public SQLXML getSQLXML(final int columnIndex) throws SQLException {
        throw getUnsupportedException();
    }

    public SQLXML getSQLXML(final String columnLabel) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateSQLXML(final int columnIndex, final SQLXML xmlObject) throws SQLException {
        // On ne supporte pas.
        throw getUnsupportedException();
    }

    public void updateSQLXML(final String columnLabel, final SQLXML xmlObject) throws SQLException {
        throw getUnsupportedException();
    }

    public String getNString(final int columnIndex) throws SQLException {
        // National-character strings are served by the plain getString for the same index, so no
        // separate conversion takes place.
        return getString(columnIndex);
    }

    public String getNString(final String columnLabel) throws SQLException {
        // As with the index variant, the label is passed to getString unchanged.
        return getString(columnLabel);
    }

    public Reader getNCharacterStream(final int columnIndex) throws SQLException {
        // Character streams, national or not, are not offered; read the text through getString or
        // getNString.
        throw getUnsupportedException();
    }

    public Reader getNCharacterStream(final String columnLabel) throws SQLException {
        throw getUnsupportedException();
    }

    /**
     * The method-level T shadows the class's T. unwrap and isWrapperFor both throw, so the wrapped
     * Result cannot be reached by JDBC unwrapping; getStoreResult gives it directly.
     */
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        throw getUnsupportedException();
    }

    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        throw getUnsupportedException();
    }

    /**
     * The stream, Blob, Clob and NClob update overloads that follow, with or without a length, all
     * throw like the earlier update methods.
     */
    public void updateAsciiStream(final int columnIndex, final InputStream value) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateAsciiStream(final String columnLabel, final InputStream value) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateAsciiStream(final int columnIndex, final InputStream value, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateAsciiStream(final String columnLabel, final InputStream value, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBinaryStream(final int columnIndex, final InputStream value) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBinaryStream(final String columnLabel, final InputStream value) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBinaryStream(final int columnIndex, final InputStream inputStream, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBinaryStream(final String columnLabel, final InputStream value, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBlob(final int columnIndex, final InputStream inputStream) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBlob(final String columnLabel, final InputStream inputStream) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBlob(final int columnIndex, final InputStream inputStream, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateBlob(final String columnLabel, final InputStream inputStream, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateCharacterStream(final int columnIndex, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateCharacterStream(final String columnLabel, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateCharacterStream(final int columnIndex, final Reader reader, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateCharacterStream(final String columnLabel, final Reader reader, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateClob(final int columnIndex, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateClob(final String columnLabel, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateClob(final int columnIndex, final Reader reader, final long length) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateClob(final String columnLabel, final Reader reader, final long length) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNCharacterStream(final String columnLabel, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNCharacterStream(final int columnIndex, final Reader x, final long length) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNCharacterStream(final String columnLabel, final Reader reader, final long length)
            throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNClob(final int columnIndex, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNClob(final String columnLabel, final Reader reader) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNClob(final int columnIndex, final Reader reader, final long length) throws SQLException {
        throw getUnsupportedException();
    }

    public void updateNClob(final String columnLabel, final Reader reader, final long length) throws SQLException {
        throw getUnsupportedException();
    }

    /**
     * The typed getObject throws, and its T also shadows the class's T; callers can use the plain
     * getObject and cast the result themselves.
     */
    public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException {
        throw getUnsupportedException();
    }

    public <T> T getObject(final String columnName, final Class<T> type) throws SQLException {
        throw getUnsupportedException();
    }

}
