package got.matrix.sparse;

import got.matrix.sparse.assembly.ColumnMatrixAssembly;
import got.matrix.sparse.assembly.RealMatrixAssembly;
import got.matrix.sparse.vector.ArraySparseVector;
import got.matrix.sparse.vector.SparseRealVector;
import got.matrix.sparse.vector.SparseVector;

import java.util.Arrays;

/**
 * A {@code CcsSparseRealMatrix} models sparse real matrices in the Compressed Column Storage.
 */
public class CcsSparseRealMatrix extends CcsSparseMatrix implements SparseRealMatrix, ColumnMatrixAssembly {
    @SuppressWarnings("WeakerAccess")
    public CcsSparseRealMatrix(final int rowCount, final int columnCount) {
        this(rowCount, columnCount, null);
    }

    @SuppressWarnings("WeakerAccess")
    public CcsSparseRealMatrix(final int rowCount, final int columnCount, final Integer capacity) {
        // Offset 0 and stride 1 make this a full view over newly created real column vectors.
        this(rowCount, columnCount, 0, 1, createSparseRealVectors(columnCount, capacity));
    }

    protected CcsSparseRealMatrix(
            final int rowCount, final int columnCount,
            final int offset, final int stride,
            final SparseVector[] storage
    ) {
        super(rowCount, columnCount, offset, stride, storage);
    }

    @Override
    public final void setElement(final int i, final int j, final double value) {
        SparseRealVector column = getColumn(j);
        checkRow(i);
        column.setElement(i, value);
    }

    @Override
    public final void setAllElements(final double value) {
        for (int j = 0; j < columns; ++j) {
            getColumn(j).setAllElements(value);
        }
    }

    @Override
    public final void addElement(final int i, final int j, final double value) {
        SparseRealVector column = getColumn(j);
        checkRow(i);
        column.addElement(i, value);
    }

    @Override
    public final void addElements(
            final int i,
            final int[] columnIndexes, final double[] values,
            final int left, final int pastRight
    ) {
        // Storage is by column, so a row-wise add falls back to one addElement per entry. This
        // also checks each column index.
        for (int index = left; index < pastRight; ++index) { addElement(i, columnIndexes[index], values[index]); }
    }

    @Override
    public final void addElements(
            final int[] rowIndexes,
            final int j, final double[] values,
            final int left, final int pastRight
    ) {
        SparseRealVector column = getColumn(j);
        // All rows in [left, pastRight) are checked before any element is added, so a bad index
        // adds nothing.
        checkRows(rowIndexes, left, pastRight);
        column.addElements(rowIndexes, values, left, pastRight);
    }

    /**
     * Adds the non-zero real elements of this sparse matrix to the {@code got.matrix.sparse.assembly.RealMatrixAssembly} sparseMatrixAssembly.
     *
     * @param sparseRealMatrix  the sparse matrix assembly.
     */
    @Override
    public final void addTo(final RealMatrixAssembly sparseRealMatrix) {
        int[] rowIndexes = new int[0];
        double[] values = new double[0];

        for (int j = 0; j < columns; ++j) {
            SparseRealVector column = getColumn(j);
            int rowNumber = column.getSize();
            // Buffers only grow and are reused across columns. rowNumber is passed as the end
            // bound, so stale tail entries are never added.
            if (rowIndexes.length < rowNumber) {
                rowIndexes = new int[rowNumber];
                values = new double[rowNumber];
            }
            column.getAllElements(rowIndexes, values, 0);
            sparseRealMatrix.addElements(rowIndexes, j, values, 0, rowNumber);
        }
    }

    /**
     * Adds the non-zero elements of this sparse matrix to the {@code got.matrix.sparse.assembly.RealMatrixAssembly} sparseMatrixAssembly.
     *
     * @param factor            the addendum factor.
     * @param sparseRealMatrix  the sparse matrix assembly.
     */
    @Override
    public final void addTo(final double factor, final RealMatrixAssembly sparseRealMatrix) {
        int[] rowIndexes = new int[0];
        double[] values = new double[0];

        for (int j = 0; j < columns; ++j) {
            SparseRealVector column = getColumn(j);
            int rowNumber = column.getSize();
            if (rowIndexes.length < rowNumber) {
                rowIndexes = new int[rowNumber];
                values = new double[rowNumber];
            }
            column.getAllElements(rowIndexes, values, 0);
            // Only the local copy is scaled, so this matrix is unchanged. Example: factor 0.5
            // turns a stored 44 into an added 22.
            for (int index = 0; index < rowNumber; ++index) {
                values[index] *= factor;
            }
            sparseRealMatrix.addElements(rowIndexes, j, values, 0, rowNumber);
        }
    }

    /**
     * Gets the indexes of non-zero rows and the corresponding real values of this sparse
     * matrix for each column.
     *
     * @param   sparseColumnSizes the sizes of the columns to return.
     * @param   columnRowIndexes the indexes of non-zero rows of this sparse real matrix for each column
     *          to return.
     * @param   sparseColumnValues the non-zero real elements of this sparse real matrix for each column
     *          to return.
     * @return  the column count of this matrix.
     */
    @SuppressWarnings("UnusedReturnValue")
    public int getColumns(final int[] sparseColumnSizes, final int[][] columnRowIndexes, final double[][] sparseColumnValues) {
        // Output arrays must have at least n entries. Row and value arrays are reused when they
        // are large enough, so they may be longer than the column. Read only sparseColumnSizes[j]
        // entries of each.
        for (int j = 0; j < columns; ++j) {
            SparseRealVector column = getColumn(j);
            final int columnNumber = column.getSize();
            sparseColumnSizes[j] = columnNumber;
            if (columnRowIndexes[j] == null || columnRowIndexes[j].length < columnNumber) {
                columnRowIndexes[j] = new int[columnNumber];
            }
            if (sparseColumnValues[j] == null || sparseColumnValues[j].length < columnNumber) {
                sparseColumnValues[j] = new double[columnNumber];
            }
            column.getAllElements(columnRowIndexes[j], sparseColumnValues[j], 0);
        }
        return columns;
    }

    /**
     * Gets the specified column.
     *
     * @return  the specified column.
     */
    @Override
    public SparseRealVector getColumn(final int j) { return (SparseRealVector)sparseVector(j); }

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
    @Override
    public final CcsSparseRealMatrix submatrix(final int columnIndexStart, final int number, Integer step) {
        // Checking the first and last selected columns covers every column in between. Example:
        // columnIndexStart=2, number=3, step=2 selects columns 2, 4 and 6. On a full matrix the
        // view gets offset 2 and stride 2 over the same storage.
        if (step == null) { step = 1; }

        checkColumn(columnIndexStart);
        checkColumn(columnIndexStart + (number - 1)*step);

        return new CcsSparseRealMatrix(rows, number, offset + stride*columnIndexStart, stride*step, storage);
    }

    /**
     * Returns a {@code CrsSparseRealMatrix} transposed view of this sparse matrix, sharing its storage,
     * so each change on it modifies this sparse matrix too.
     *
     * @return  the transposed view of this matrix.
     */
    @Override
    public final CrsSparseRealMatrix transpose() {
        // Created once and cached, so repeated calls return the same instance. It shares storage
        // with this matrix.
        if (transpose == null) { transpose = new CrsSparseRealMatrix(columns, rows, offset, stride, storage); }
        return (CrsSparseRealMatrix)transpose; 
    }

    static class CcsSparseRealMatrixTest {
        public static void main(final String[] args) {
            int capacity = 3;
            if (capacity > ArraySparseVector.RECOMMENDED_MAX_SIZE) { capacity = - capacity; }
            CcsSparseRealMatrix ccsSparseRealMatrix = new CcsSparseRealMatrix(10, 30, capacity);
            ccsSparseRealMatrix.addElement(4, 4, 44);
            ccsSparseRealMatrix.addElement(1, 2, 11);
            ccsSparseRealMatrix.addElement(8, 12, 88);
            ccsSparseRealMatrix.addElement(4, 1, 44000);
            ccsSparseRealMatrix.addElement(0, 3, 0.001);
            ccsSparseRealMatrix.addElement(9, 8, 99000);

            System.out.println(ccsSparseRealMatrix);

            CrsSparseRealMatrix crsSparseMatrix = new CrsSparseRealMatrix(
                    ccsSparseRealMatrix.getRowCount(), ccsSparseRealMatrix.getColumnCount(), 0);
            ccsSparseRealMatrix.addTo(crsSparseMatrix);
            System.out.println(crsSparseMatrix);

            int columnNumber = ccsSparseRealMatrix.getColumnCount();
            int[] sparseColumnSizes = new int[columnNumber];
            int[][] sparseColumnRowIndexes = new int[columnNumber][];
            double[][] sparseColumnValues = new double[columnNumber][];
            ccsSparseRealMatrix.getColumns(sparseColumnSizes, sparseColumnRowIndexes, sparseColumnValues);
            System.out.println("sizes: " + Arrays.toString(sparseColumnSizes));
            for (int j = 0; j < columnNumber; ++j) {
                if (sparseColumnSizes[j] > 0) {
                    System.out.println(
                        j + ": " +
                        Arrays.toString(sparseColumnRowIndexes[j]) + " " +
                        Arrays.toString(sparseColumnValues[j])
                    );
                }
            }
        }
    }
}
