package got.matrix.sparse;

import got.matrix.sparse.assembly.RowMatrixAssembly;
import got.matrix.sparse.assembly.TopologicalMatrixAssembly;
import got.matrix.sparse.vector.SparseVector;

/**
 * Compressed Row Storage (CRS) sparse matrix. New elements can be added into the matrix by
 * {@link #addIndex(int, int)}, {@link #addIndexes(int, int[], int, int)} or
 * {@link #addIndexes(int[], int, int, int)} methods.
 */
public class CrsSparseMatrix extends CsSparseMatrix implements RowMatrixAssembly {
    /**
     * Creates new CRS matrix.
     * 
     * @param rows The row count for created matrix.
     * @param columns The column count for created matrix.
     * 
     * @throws IllegalArgumentException Exception if wrong number of rows or columns is provided.
     */
    public CrsSparseMatrix(final int rows, final int columns) {
        // A null capacity selects tree-backed row vectors.
        this(rows, columns, null);
    }

    /**
     * Creates new CRS matrix.
     * 
     * @param rows The row count for created matrix.
     * @param columns The column count for created matrix.
     * @param capacity The initial element storage capacity per row or null or negative value (then trees will be used
     *            as an inner structure for sparse rows).
     * 
     * @throws IllegalArgumentException Exception if wrong number of rows or columns is provided.
     */
    public CrsSparseMatrix(final int rows, final int columns, final Integer capacity) {
        this(rows, columns, 0, 1, createSparseVectors(rows, capacity));
    }

    /*
     * Constructor for transpose or sub matrices.
     */
    protected CrsSparseMatrix(final int rows,
                              final int columns,
                              final int offset,
                              final int stride,
                              final SparseVector[] storage) {
        // The row count is passed as mn, so sparseVector accepts row indexes from 0 to rows - 1.
        super(rows, columns, rows, offset, stride, storage);
    }

    /**
     * Adds the index of a new element to the specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * 
     * @throws IllegalArgumentException Exception if wrong row or column index is provided.
     */
    @Override
    public final void addIndex(final int rowIndex, final int columnIndex) {
        // sparseVector checks the row before the column is checked.
        final SparseVector row = getRow(rowIndex);

        checkColumn(columnIndex);

        row.addIndex(columnIndex);
    }

    /**
     * Adds the given column indexes of elements to the specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columns The column indexes (positive or zero).
     * @param left The smallest inclusive index of <code>columns</code> array (non negative number).
     * @param pastRight The largest exclusive index of <code>columns</code> array (non negative number).
     * 
     * @throws IllegalArgumentException Exception if a wrong row index or wrong column indexes are provided.
     */
    @Override
    public final void addIndexes(final int rowIndex, final int[] columns, final int left, final int pastRight) {
        final SparseVector row = getRow(rowIndex);

        // Every column is checked before any index is added, so one bad column leaves the row
        // unchanged.
        checkColumns(columns, left, pastRight);

        row.addIndexes(columns, left, pastRight);
    }

    /**
     * Adds the column index <code>columnIndex</code> to each of the rows specified at <code>rows</code> array segment.
     * 
     * @param rows The row indexes (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param left The smallest inclusive index of <code>rows</code> array (non negative number).
     * @param pastRight The largest exclusive index of <code>rows</code> array (non negative number).
     * 
     * @throws IllegalArgumentException Exception if wrong row indexes or a wrong column index are provided.
     */
    @Override
    public final void addIndexes(final int[] rows, final int columnIndex, final int left, final int pastRight) {
        // Each row goes through addIndex on its own, so a bad row index midway throws after
        // earlier rows already received the column.
        for (int index = left; index < pastRight; index++) {
            addIndex(rows[index], columnIndex);
        }
    }

    /**
     * Adds indexes of elements of this matrix to the specified topological matrix assembly (assembly must implement the
     * {@link TopologicalMatrixAssembly} interface). The input assembly should have the same or bigger size (number of
     * rows and columns) than this matrix. This method does not replace any values in the given assembly, but adds new
     * indexes to it.
     * 
     * @param assembly The input assembly with defined size.
     */
    @Override
    public final void addToIndexes(final TopologicalMatrixAssembly assembly) {
        // The buffer is reused across rows and grows only when a row needs more room; only the
        // first size entries reach the assembly.
        int[] indexes = new int[0];

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseVector row = getRow(rowIndex);
            final int size = row.getSize();

            if (indexes.length < size) {
                indexes = new int[size];
            }

            row.getAllIndexes(indexes, 0);

            assembly.addIndexes(rowIndex, indexes, 0, size);
        }
    }

    /**
     * Gets string representation of this matrix, with one line per non-empty row, prefixed by "Row " and the row
     * index.
     * <p>
     * <b>Note:</b> It is not recommended use this method with huge matrices because of memory and performance
     * expensiveness.
     * 
     * @return The string representation of this matrix.
     */
    @Override
    public String toString() {
        // Only rows holding at least one element get a line.
        return toString(rows, "Row ");
    }

    /**
     * Clears this matrix, removes all indexes of all row-vectors of it.
     */
    @Override
    public void clear() {
        // This clears the shared row vectors, so the same rows are also emptied in any transpose,
        // sub matrix or parent matrix built over this storage.
        for (int index = 0; index < rows; index++) {
            getRow(index).clear();
        }
    }

    /*
     * Overridden methods of Sparse (real or complex) matrices.
     */

    /**
     * Gets row vector of this matrix (in sparse format).
     * 
     * @param row The row index (positive or zero).
     * 
     * @return The row vector.
     */
    @Override
    public SparseVector getRow(final int row) {
        return sparseVector(row);
    }

    /**
     * Gets row vectors in this matrix. If an entry of the specified indexes array is null or too short for its row,
     * then a new array is created and stored in it.
     * 
     * @param sizes Output row vector sizes for each row in this matrix.
     * @param indexes Output column indexes for each row vector element of this matrix.
     * 
     * @return The row count of this matrix.
     */
    public int getRows(final int[] sizes, final int[][] indexes) {
        // The caller's arrays need at least rows entries. Index arrays that already exist are
        // reused and not shrunk, so only the first sizes[index] entries of each belong to the row.
        for (int index = 0; index < rows; index++) {
            final SparseVector row = getRow(index);
            final int size = row.getSize();

            sizes[index] = size;

            if (indexes[index] == null || indexes[index].length < size) {
                indexes[index] = new int[size];
            }

            row.getAllIndexes(indexes[index], 0);
        }

        return rows;
    }

    /**
     * Gets sub matrix of this matrix, which has specified number of rows, started from given row index, with given step
     * between row indexes. The sub matrix shares the row vectors of this matrix.
     * 
     * @param rowIndexStart The minimal row index.
     * @param number The positive number of returned matrix rows.
     * @param step The step between two row indexes in returned matrix.
     * 
     * @return The requested sub matrix.
     * 
     * @throws IllegalArgumentException Exception if wrong row index start or number of rows is provided.
     */
    public CrsSparseMatrix submatrix(final int rowIndexStart, final int number, final Integer step) {
        // A null step selects consecutive rows.
        final int stepP = step == null ? 1 : step;

        checkRow(rowIndexStart);
        // Checking the first and last selected rows covers every row between them; start 1, number
        // 4 and step 3 select rows 1, 4, 7 and 10.
        checkRow(rowIndexStart + (number - 1) * stepP);

        // The sub matrix shares storage, and its offset and stride build on this view's own.
        return new CrsSparseMatrix(number, columns, offset + stride * rowIndexStart, stride * stepP, storage);
    }

    /**
     * Gets transpose of this matrix. Note, any modifications (adding or setting) of returned transposed matrix will be
     * applied to the original one.
     * 
     * @return The transpose of this matrix.
     */
    @Override
    public CcsSparseMatrix transpose() {
        // The transpose is created once, cached and shares storage, so changes made through either
        // matrix are seen by both.
        if (transpose == null) {
            transpose = new CcsSparseMatrix(columns, rows, offset, stride, storage);
        }

        return (CcsSparseMatrix) transpose;
    }

    /**
     * Test methods of this class.
     */
    static class CrsSparseMatrixTest {
        public static void main(final String[] args) {
            CrsSparseMatrix matrix = new CrsSparseMatrix(10, 30);
            matrix.addIndex(4, 4);
            matrix.addIndex(1, 2);
            matrix.addIndex(8, 12);
            matrix.addIndex(4, 1);
            matrix.addIndex(0, 3);
            matrix.addIndex(9, 8);
            System.out.println(matrix);
        }
    }
}
