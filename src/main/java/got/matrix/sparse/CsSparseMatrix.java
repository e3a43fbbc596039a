package got.matrix.sparse;

import got.matrix.sparse.vector.ArraySparseComplexVector;
import got.matrix.sparse.vector.ArraySparseRealVector;
import got.matrix.sparse.vector.ArraySparseVector;
import got.matrix.sparse.vector.SparseVector;
import got.matrix.sparse.vector.TreeSparseComplexVector;
import got.matrix.sparse.vector.TreeSparseRealVector;
import got.matrix.sparse.vector.TreeSparseVector;

/**
 * Abstract class of Compressed Storage (CS) sparse (real or complex) matrix. Its row or column vectors are held in a
 * storage array, which can be shared with transpose or sub matrices.
 */
public abstract class CsSparseMatrix implements SparseMatrix {
    /** The row count. **/
    protected final int rows;

    /** The column count. **/
    protected final int columns;

    /** The row or column count used as upper bound when checking vector indexes. **/
    protected final int mn;

    /** The offset into storage array in all row or column vectors. **/
    protected final int offset;

    /** The storage array with all row or column vectors. **/
    protected final SparseVector[] storage;

    /** The stride for traversing among row or column vectors in storage array. **/
    protected final int stride;

    /** The transpose of this matrix. **/
    protected transient CsSparseMatrix transpose = null;

    /**
     * Creates CS matrix with specified number of rows and columns, mn index used as upper bound at checking, offset
     * of row or column vectors into storage array, stride between row or column vectors in storage array and the given
     * storage array.
     * 
     * @param rows The row count of created matrix.
     * @param columns The column count of created matrix.
     * @param mn The upper bound of vector indexes at checking (row or column count).
     * @param offset The index in the storage array, from which all row or column vectors of transpose or sub matrices
     *            are stored.
     * @param stride The step for traversing among row or column vectors in storage array of transpose or sub matrices.
     * @param storage The storage array with all row or column vectors.
     * 
     * @throws IllegalArgumentException Exception if wrong number of rows and columns or wrong mn value is provided.
     */
    protected CsSparseMatrix(final int rows,
                             final int columns,
                             final int mn,
                             final int offset,
                             final int stride,
                             final SparseVector[] storage) {
        // Rows and columns must both be at least 1.
        checkSizes(rows, columns);
        // mn must equal one of the two counts. It is the bound checkIj uses for vector indexes,
        // and CRS matrices pass their row count.
        if (mn != rows && mn != columns) {
            throw new IllegalArgumentException("Wrong value for 'mn' (expecting " + rows + " or " + columns + " found "
                    + mn + ")");
        }

        this.rows = rows;
        this.columns = columns;
        this.mn = mn;
        this.offset = offset;
        this.stride = stride;
        // Storage is kept by reference, not copied, which lets transpose and sub matrices share
        // the same vectors.
        this.storage = storage;
    }

    /**
     * Creates given number of row sparse vectors (identified by their row indexes) with specified initial capacities.
     * 
     * @param rows The number of created row sparse vectors.
     * @param capacity The initial element storage capacity per row or null or negative value (then trees will be used
     *            as an inner structure for rows).
     * 
     * @return The array with created sparse vectors.
     */
    protected static SparseVector[] createSparseVectors(final int rows, final Integer capacity) {
        // A null or negative capacity selects tree vectors; zero or more selects array vectors
        // with that initial capacity. Each vector is given its own index.
        final SparseVector[] objects = new SparseVector[rows];

        if (capacity == null || capacity < 0) {// using tree as the inner sparse structure
            for (int index = 0; index < rows; index++) {
                objects[index] = new TreeSparseVector(index);
            }
        } else {// using object array as the inner sparse structure
            for (int index = 0; index < rows; index++) {
                objects[index] = new ArraySparseVector(index, capacity);
            }
        }

        return objects;
    }

    /**
     * Creates given number of real row sparse vectors (identified by their row indexes) with specified initial
     * capacities.
     * 
     * @param rows The number of created real row sparse vectors.
     * @param capacity The initial element storage capacity per row or null or negative value (then trees will be used
     *            as an inner structure for rows).
     * 
     * @return The array with created sparse vectors.
     */
    protected static SparseVector[] createSparseRealVectors(final int rows, final Integer capacity) {
        // This uses the same capacity rule as createSparseVectors, with real vectors.
        final SparseVector[] objects = new SparseVector[rows];

        if (capacity == null || capacity < 0) {// using tree as the inner sparse structure
            for (int index = 0; index < rows; index++) {
                objects[index] = new TreeSparseRealVector(index);
            }
        } else {// using object array as the inner sparse structure
            for (int index = 0; index < rows; index++) {
                objects[index] = new ArraySparseRealVector(index, capacity);
            }
        }

        return objects;
    }

    /**
     * Creates given number of complex row sparse vectors (identified by their row indexes) with specified initial
     * capacities.
     * 
     * @param rows The number of created row sparse vectors.
     * @param capacity The initial element storage capacity per row or null or negative value (then trees will be used
     *            as an inner structure for rows).
     * 
     * @return The array with created sparse vectors.
     */
    protected static SparseVector[] createSparseComplexVectors(final int rows, final Integer capacity) {
        // This uses the same capacity rule as createSparseVectors, with complex vectors.
        final SparseVector[] objects = new SparseVector[rows];

        if (capacity == null || capacity < 0) {// using tree as the inner sparse structure
            for (int index = 0; index < rows; index++) {
                objects[index] = new TreeSparseComplexVector(index);
            }
        } else {// using object array as the inner sparse structure
            for (int index = 0; index < rows; index++) {
                objects[index] = new ArraySparseComplexVector(index, capacity);
            }
        }

        return objects;
    }

    /*
     * Overridden methods of the matrix interfaces.
     */

    /**
     * Gets row count of this matrix.
     * 
     * @return The positive row count.
     */
    @Override
    public final int getRowCount() {
        return rows;
    }

    /**
     * Gets column count of this matrix.
     * 
     * @return The positive column count.
     */
    @Override
    public final int getColumnCount() {
        return columns;
    }

    /*
     * Protected methods.
     */

    /**
     * Checks the row and column counts of a matrix.
     * 
     * @param rows The row count of this matrix.
     * @param columns The column count of this matrix.
     * 
     * @throws IllegalArgumentException Exception if wrong positive number of rows or wrong positive number of columns
     *             is provided.
     */
    protected static void checkSizes(final int rows, final int columns) throws IllegalArgumentException {
        // Zero is rejected, so every matrix has at least one row and one column.
        if (rows <= 0) {
            throw new IllegalArgumentException("Wrong number of rows: " + rows);
        }

        if (columns <= 0) {
            throw new IllegalArgumentException("Wrong number of columns: " + columns);
        }
    }

    /**
     * Checks the argument as row index value. The value must be non negative and less than row count.
     * 
     * @param row The row index (positive or zero).
     * 
     * @throws IllegalArgumentException Exception if wrong row index is provided.
     */
    protected final void checkRow(final int row) throws IllegalArgumentException {
        if (row < 0 || row >= rows) {
            throw new IllegalArgumentException("Wrong row index: " + row);
        }
    }

    /**
     * Checks the array of row indexes. Each value from the array starting at the given left position and ending
     * (non-inclusive) at the given pastRight position must be non negative and less than row count.
     * 
     * @param rows The row indexes (positive or zero).
     * @param left The smallest inclusive index of <code>rows</code> array (non negative number).
     * @param pastRight The largest exclusive index of <code>rows</code> array (non negative number).
     * 
     * @throws IllegalArgumentException Exception if wrong row indexes are provided.
     */
    protected final void checkRows(final int[] rows, final int left, final int pastRight)
            throws IllegalArgumentException {
        for (int index = left; index < pastRight; index++) {
            final int row = rows[index];

            if (row < 0 || row >= this.rows) {
                throw new IllegalArgumentException("Wrong row index: " + row);
            }
        }
    }

    /**
     * Checks the argument as column index value. The value must be non negative and less than column count.
     * 
     * @param column The column index (positive or zero).
     * 
     * @throws IllegalArgumentException Exception if wrong column index is provided.
     */
    protected final void checkColumn(final int column) throws IllegalArgumentException {
        if (column < 0 || column >= columns) {
            throw new IllegalArgumentException("Wrong column index: " + column);
        }
    }

    /**
     * Checks the array of column indexes. Each value from the array starting at the given left position and ending
     * (non-inclusive) at the given pastRight position must be non negative and less than column count.
     * 
     * @param columns The column indexes (positive or zero).
     * @param left The smallest inclusive index of <code>columns</code> array (non negative number).
     * @param pastRight The largest exclusive index of <code>columns</code> array (non negative number).
     * 
     * @throws IllegalArgumentException Exception if wrong column indexes are provided.
     */
    protected final void checkColumns(final int[] columns, final int left, final int pastRight)
            throws IllegalArgumentException {
        for (int index = left; index < pastRight; index++) {
            final int column = columns[index];

            if (column < 0 || column >= this.columns) {
                throw new IllegalArgumentException("Wrong column index: " + column);
            }
        }
    }

    /**
     * Checks the argument as row (or column) index value. The value must be non negative and less than row (or
     * column) count.
     * 
     * @param index The row or column index (positive or zero).
     * 
     * @throws IllegalArgumentException Exception if wrong row or column index is provided.
     */
    protected final void checkIj(final int index) throws IllegalArgumentException {
        // The bound is mn, not the row or column count directly, so the same check serves rows in
        // CRS and whichever count a subclass passes.
        if (index < 0 || index >= mn) {
            throw new IllegalArgumentException("Wrong row or column index: " + index);
        }
    }

    /**
     * Checks arguments for equality. Both values must be equal each other.
     * 
     * @param value1 The first argument.
     * @param value2 The second argument.
     * 
     * @throws IllegalArgumentException Exception if the values are different.
     */
    protected static void checkEquality(final int value1, final int value2) throws IllegalArgumentException {
        if (value1 != value2) {
            throw new IllegalArgumentException("Matrix or vector sizes are different: " + value1 + " " + value2);
        }
    }

    /*
     * Methods to get sparse row or column vectors from backed storage array.
     */

    /**
     * Gets sparse row or column vector with given row or column index from backed storage array.
     * 
     * @param index The row or column index.
     * 
     * @return The sparse vector that relates to given row or column index.
     * 
     * @throws IllegalArgumentException Exception if wrong index value is provided.
     */
    protected final SparseVector sparseVector(final int index) {
        // The index is checked against mn, not against the storage length. The slot is offset +
        // stride*index: with offset 2 and stride 3, index 4 reads storage[14].
        checkIj(index);

        return storage[offset + stride * index];
    }

    /**
     * Gets given number of sparse row or column vectors, from index 0 on, from backed storage array.
     * 
     * @param number The positive number of requested row or column indexes which corresponds to row or column vectors
     *            indexes.
     * 
     * @return The array of sparse row or column vectors that relate to indexes from 0 to number-1.
     */
    protected SparseVector[] sparseVectors(final int number) {
        // No index check is made here, so number must stay within the vectors this view covers in
        // storage.
        final SparseVector[] objects = new SparseVector[number]; // The vector array.

        // for each index, get vector and collect into new array
        for (int index = 0; index < number; index++) {
            objects[index] = storage[offset + stride * index];
        }

        return objects;
    }

    /**
     * Gets string representation of this matrix with N lines, each of them has specified prefix and contains
     * non-empty row or column objects and non-zero values with their column or row indexes.
     * <p>
     * <b>Note:</b> It is not recommended use this method with huge matrices because of memory and performance
     * expensiveness.
     * 
     * @param size The number of rows or column of this matrix.
     * @param prefix The string prefix of each row or column in resulting string.
     * 
     * @return The string representation of this matrix.
     */
    protected String toString(final int size, final String prefix) {
        final StringBuilder builder = new StringBuilder();

        // print matrix
        builder.append(getClass().getName());
        builder.append("[");
        builder.append(rows);
        builder.append(",");
        builder.append(columns);
        builder.append("]");

        // for each row or column
        for (int index = 0; index < size; index++) {
            // Storage is read directly with the same offset and stride mapping, without checkIj,
            // so size must not exceed the vectors this view covers.
            final SparseVector vector = storage[offset + stride * index];

            // if not empty, print row or column string
            if (vector.getSize() > 0) {
                builder.append("\n");
                builder.append(prefix);
                builder.append(index);
                builder.append(": ");
                builder.append(vector);
            }
        }

        builder.append("\n");

        return builder.toString();
    }
}
