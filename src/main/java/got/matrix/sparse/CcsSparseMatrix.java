package got.matrix.sparse;

import got.matrix.sparse.assembly.ColumnMatrixAssembly;
import got.matrix.sparse.assembly.TopologicalMatrixAssembly;
import got.matrix.sparse.vector.SparseVector;

/**
 * A {@code CcsSparseMatrix} models sparse matrices in the Compressed Column Storage.
 */
public class CcsSparseMatrix extends CsSparseMatrix implements TopologicalMatrixAssembly, ColumnMatrixAssembly {
    @SuppressWarnings("WeakerAccess")
    public CcsSparseMatrix(final int rowCount, final int columnCount) {
        this(rowCount, columnCount, null);
    }

    @SuppressWarnings("WeakerAccess")
    public CcsSparseMatrix(final int rowCount, final int columnCount, final Integer capacity) {
        // Offset 0 and stride 1 make this a full view over newly created column vectors.
        this(rowCount, columnCount, 0, 1, createSparseVectors(columnCount, capacity));
    }

    protected CcsSparseMatrix(
            final int rowCount, final int columnCount, final int offset, final int stride, final SparseVector[] storage
    ) {
        super(rowCount, columnCount, columnCount, offset, stride, storage);
    }

    @Override
    public final void addIndex(final int i, final int j) {
        SparseVector column = getColumn(j);
        checkRow(i);
        column.addIndex(i);
    }

    @Override
    public final void addIndexes(final int i, final int[] columnIndexes, final int left, final int pastRight) {
        // Storage is by column, so a row of indexes is added one column at a time.
        for (int index = left; index < pastRight; ++index) { addIndex(i, columnIndexes[index]); }
    }

    @Override
    public final void addIndexes(final int[] rowIndexes, final int j, final int left, final int pastRight) {
        SparseVector column = getColumn(j);
        checkRows(rowIndexes, left, pastRight);
        column.addIndexes(rowIndexes, left, pastRight);
    }

    /**
     * Adds the topological non-zero elements of this sparse matrix to the {@code got.matrix.sparse.assembly.TopologicalMatrixAssembly} sparseTopologicalAssembly.
     *
     * @param sparseTopologicalAssembly  the topological matrix assembly.
     */
    @Override
    public final void addToIndexes(final TopologicalMatrixAssembly sparseTopologicalAssembly) {
        int[] rowIndexes = new int[0];

        for (int j = 0; j < columns; ++j) {
            SparseVector column = getColumn(j);
            int rowNumber = column.getSize();
            // The buffer only grows and is reused across columns. Entries past rowNumber are
            // stale.
            if (rowIndexes.length < rowNumber) { rowIndexes = new int[rowNumber]; }
            column.getAllIndexes(rowIndexes, 0);
            sparseTopologicalAssembly.addIndexes(rowIndexes, j, 0, rowNumber);
        }
    }

    @Override
    public String toString() {
        return toString(columns, "Column ");
    }

    @Override
    public void clear() {
        for (int j = 0; j < columns; ++j) {
            getColumn(j).clear();
        }
    }

    /**
     * Output arrays must have at least n entries. A row array is reused when it is large enough,
     * so it may be longer than the column. Read only sparseColumnSizes[j] entries.
     */
    public int getColumns(final int[] sparseColumnSizes, final int[][] columnRowIndexes) {
        for (int j = 0; j < columns; ++j) {
            SparseVector column = getColumn(j);
            final int columnNumber = column.getSize();
            sparseColumnSizes[j] = columnNumber;
            if (columnRowIndexes[j] == null || columnRowIndexes[j].length < columnNumber) {
                columnRowIndexes[j] = new int[columnNumber];
            }
            column.getAllIndexes(columnRowIndexes[j], 0);
        }
        return columns;
    }

    /**
     * Gets the specified column.
     *
     * @return  the specified column.
     */
    @Override
    public SparseVector getColumn(final int j) { return sparseVector(j); }

    /**
     * Returns a view of {@code number} columns of this sparse matrix, starting at column
     * {@code columnIndexStart} and stepping by {@code step} columns (1 when {@code null}).
     * <p>
     * The view shares the column storage of this sparse matrix, so changes through it affect this matrix.
     * </p>
     *
     * @param columnIndexStart the initial column index.
     * @return the specified submatrix.
     */
    public CcsSparseMatrix submatrix(final int columnIndexStart, final int number, Integer step) {
        // Checking the first and last selected columns covers every column in between. Example:
        // columnIndexStart=1, number=4, step=3 selects columns 1, 4, 7 and 10. With stride 1 and
        // offset 0 the view gets offset 1 and stride 3.
        if (step == null) { step = 1; }

        checkColumn(columnIndexStart);
        checkColumn(columnIndexStart + (number - 1)*step);

        return new CcsSparseMatrix(rows, number, offset + stride*columnIndexStart, stride*step, storage);
    }

    /**
     * Returns a {@code CrsSparseMatrix} transposed view of this sparse matrix, sharing its storage,
     * so each change on it modifies this sparse matrix too.
     *
     * @return  the transposed view of this matrix.
     */
    @Override
    public CrsSparseMatrix transpose() {
        // Created once and cached. It shares storage, so edits through either view affect both.
        if (transpose == null) { transpose = new CrsSparseMatrix(columns, rows, offset, stride, storage); }
        return (CrsSparseMatrix)transpose; 
    }

    static class CcsSparseMatrixTest {
        public static void main(final String[] args) {
            CcsSparseMatrix ccsSparseMatrix = new CcsSparseMatrix(10, 30, null);
            ccsSparseMatrix.addIndex(4, 4);
            ccsSparseMatrix.addIndex(1, 2);
            ccsSparseMatrix.addIndex(8, 12);
            ccsSparseMatrix.addIndex(4, 1);
            ccsSparseMatrix.addIndex(0, 3);
            ccsSparseMatrix.addIndex(9, 8);

            System.out.println(ccsSparseMatrix);
        }
    }
}
