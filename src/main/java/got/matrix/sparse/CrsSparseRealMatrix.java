package got.matrix.sparse;

import got.matrix.sparse.assembly.RealMatrixAssembly;
import got.matrix.sparse.assembly.RowMatrixAssembly;
import got.matrix.sparse.vector.ArraySparseVector;
import got.matrix.sparse.vector.SparseRealVector;
import got.matrix.sparse.vector.SparseVector;

import java.util.Arrays;

/**
 * Real compressed Row Storage (CRS) sparse matrix. Values can be changed and elements can be added by
 * {@link #addElement(int, int, double)}, {@link #addElements(int, int[], double[], int, int)} or
 * {@link #addElements(int[], int, double[], int, int)} methods.
 */
public class CrsSparseRealMatrix extends CrsSparseMatrix implements SparseRealMatrix, RowMatrixAssembly {
    /**
     * Creates new CRS matrix.
     * 
     * @param rows The row count for created matrix.
     * @param columns The column count for created matrix.
     * 
     * @throws IllegalArgumentException Exception if wrong number of rows or columns is provided.
     */
    public CrsSparseRealMatrix(final int rows, final int columns) {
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
    public CrsSparseRealMatrix(final int rows, final int columns, final Integer capacity) {
        // Fresh storage holds one real vector per row, with offset 0 and stride 1.
        this(rows, columns, 0, 1, createSparseRealVectors(rows, capacity));
    }

    /*
     * Constructor for transpose or sub matrices.
     */
    protected CrsSparseRealMatrix(final int rows,
                                  final int columns,
                                  final int offset,
                                  final int stride,
                                  final SparseVector[] storage) {
        super(rows, columns, offset, stride, storage);
    }

    /*
     * Overridden methods of the real matrix.
     */

    /**
     * Sets given element with specified value, in specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param value The value of set element.
     * 
     * @throws IllegalArgumentException Exception if wrong row or column index is provided.
     */
    @Override
    public final void setElement(final int rowIndex, final int columnIndex, final double value) {
        // The row is checked inside getRow before the column is checked.
        final SparseRealVector row = getRow(rowIndex);

        checkColumn(columnIndex);

        row.setElement(columnIndex, value);
    }

    /**
     * Sets all elements of the matrix with given value.
     * 
     * @param value The value of matrix elements.
     */
    @Override
    public final void setAllElements(final double value) {
        // set elements in each row
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            getRow(rowIndex).setAllElements(value);
        }
    }

    /**
     * Adds the element with the given value to the row specified by the given row index.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param value The value of added element.
     * 
     * @throws IllegalArgumentException Exception if wrong row or column index is provided.
     */
    @Override
    public final void addElement(final int rowIndex, final int columnIndex, final double value) {
        final SparseRealVector row = getRow(rowIndex);

        checkColumn(columnIndex);

        row.addElement(columnIndex, value);
    }

    /**
     * Adds elements with given column indexes and values to the specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columnIndexes The column indexes (positive or zero).
     * @param values The values of added elements.
     * @param left The smallest inclusive index of <code>columnIndexes</code> and <code>values</code> arrays (non
     *            negative number).
     * @param pastRight The largest exclusive index of <code>columnIndexes</code> and <code>values</code>  arrays (non 
     *            negative number).
     * 
     * @throws IllegalArgumentException Exception if a wrong row index or wrong column indexes are provided.
     */
    @Override
    public final void addElements(final int rowIndex,
                                  final int[] columnIndexes,
                                  final double[] values,
                                  final int left,
                                  final int pastRight) {
        final SparseRealVector row = getRow(rowIndex);

        // All columns are checked before any element is added, so a bad column leaves the row
        // unchanged by this call.
        checkColumns(columnIndexes, left, pastRight);

        row.addElements(columnIndexes, values, left, pastRight);
    }

    /**
     * Adds elements with given row indexes and values to the specified column.
     * 
     * @param rowIndexes The row indexes (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param values The values of added elements.
     * @param left The smallest inclusive index of <code>rowIndexes</code> and <code>values</code> arrays (non
     *            negative number).
     * @param pastRight The largest exclusive index of <code>rowIndexes</code> and <code>values</code>  arrays (non 
     *            negative number).
     * 
     * @throws IllegalArgumentException Exception if wrong row indexes or a wrong column index are provided.
     */
    @Override
    public final void addElements(final int[] rowIndexes,
                                  final int columnIndex,
                                  final double[] values,
                                  final int left,
                                  final int pastRight) {
        // Each element is added through addElement on its own, so a bad index midway throws after
        // the earlier elements were added. Values share positions with rowIndexes, one double
        // each.
        for (int index = left; index < pastRight; index++) {
            addElement(rowIndexes[index], columnIndex, values[index]);
        }
    }

    /**
     * Adds all real elements of this matrix to the real matrix assembly (assembly must implement the
     * {@link RealMatrixAssembly} interface). The input assembly should have the same or bigger size (number of rows
     * and columns) than this matrix. This method does not replace any values in the given assembly.
     * 
     * @param assembly The input assembly with defined size.
     */
    @Override
    public final void addTo(final RealMatrixAssembly assembly) {
        // The buffers are reused across rows and grow only when a row is longer than any before;
        // only the first size entries are passed.
        int[] indexes = new int[0];
        double[] values = new double[0];

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseRealVector row = getRow(rowIndex);
            final int size = row.getSize();

            if (indexes.length < size) {
                indexes = new int[size];
                // Real values take one double per element, unlike the complex variant.
                values = new double[size];
            }

            row.getAllElements(indexes, values, 0);

            assembly.addElements(rowIndex, indexes, values, 0, size);
        }
    }

    /**
     * Adds (multiplies and adds) all real elements of this matrix, after multiplying their values by the specified
     * factor to the given real matrix assembly (assembly must implement the {@link RealMatrixAssembly} interface). The
     * input assembly should have the same or bigger size (number of rows and columns) than this matrix. This method
     * does not replace any values in the given assembly.
     * 
     * @param factor The factor to multiply.
     * @param assembly The input assembly with defined size.
     */
    @Override
    public final void addTo(final double factor, final RealMatrixAssembly assembly) {
        int[] indexes = new int[0];
        double[] values = new double[0];

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseRealVector row = getRow(rowIndex);
            final int size = row.getSize();

            if (indexes.length < size) {
                indexes = new int[size];
                values = new double[size];

            }

            row.getAllElements(indexes, values, 0);

            for (int index = 0; index < size; index++) {
                // Scaling is done in the copied buffer, so the elements of this matrix keep their
                // values.
                values[index] *= factor;
            }

            assembly.addElements(rowIndex, indexes, values, 0, size);
        }
    }

    /**
     * Gets row vectors in this matrix. If an entry of the specified indexes or values arrays is null or too short for
     * its row, then a new array is created and stored in it.
     * 
     * @param sizes Output row vector sizes for each row in this matrix.
     * @param indexes Output column indexes for each row vector element of this matrix.
     * @param values Output values for each row vector element of this matrix.
     * 
     * @return The row count of this matrix.
     */
    public int getRows(final int[] sizes, final int[][] indexes, final double[][] values) {
        // sizes, indexes and values need at least rows entries. Existing arrays are reused when
        // long enough and never shrunk, so read only sizes[rowIndex] entries of each.
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseRealVector row = getRow(rowIndex);
            final int size = row.getSize();

            sizes[rowIndex] = size;

            if (indexes[rowIndex] == null || indexes[rowIndex].length < size) {
                indexes[rowIndex] = new int[size];
            }

            if (values[rowIndex] == null || values[rowIndex].length < size) {
                values[rowIndex] = new double[size];
            }

            row.getAllElements(indexes[rowIndex], values[rowIndex], 0);
        }

        return rows;
    }

    /*
     * Overridden methods of Sparse matrices (real or complex).
     */

    /**
     * Gets row vector of this matrix (in sparse format).
     * 
     * @param row The row index (positive or zero).
     * 
     * @return The row vector.
     */
    @Override
    public SparseRealVector getRow(final int row) {
        // The cast relies on storage holding real vectors, as createSparseRealVectors provides.
        return (SparseRealVector) sparseVector(row);
    }

    /**
     * Gets sub matrix of this matrix, which has specified number of rows, started from given row index, with given step
     * between row indexes.
     * 
     * @param rowIndexStart The minimal row index.
     * @param number The positive number of returned matrix rows.
     * @param step The step between two row indexes in returned matrix.
     * 
     * @return The requested sub matrix.
     * 
     * @throws IllegalArgumentException Exception if wrong row index start or number of rows is provided.
     */
    @Override
    public final CrsSparseRealMatrix submatrix(final int rowIndexStart, final int number, final Integer step) {
        // A null step selects consecutive rows.
        final int stepP = step == null ? 1 : step;

        checkRow(rowIndexStart);
        // Checking the first and last selected rows covers every row between them; start 0, number
        // 5 and step 2 select rows 0, 2, 4, 6 and 8.
        checkRow(rowIndexStart + (number - 1) * stepP);

        // The sub matrix shares storage; with offset 1 and stride 2, start 3 and step 2 give
        // offset 7 and stride 4.
        return new CrsSparseRealMatrix(number, columns, offset + stride * rowIndexStart, stride * stepP, storage);
    }

    /**
     * Gets transpose of this matrix. Note, any modifications (adding or setting) of returned transposed matrix will be
     * applied to the original one.
     * 
     * @return The transpose of this matrix.
     */
    @Override
    public final CcsSparseRealMatrix transpose() {
        // The transpose is created once, cached and wraps the same storage, so it is not a copy.
        if (transpose == null) {
            transpose = new CcsSparseRealMatrix(columns, rows, offset, stride, storage);
        }

        return (CcsSparseRealMatrix) transpose;
    }

    /**
     * Test methods of this class.
     */
    static class CrsSparseRealMatrixTest {
        public static void main(final String[] args) {
            // Capacity 3 stays non-negative, so rows use array vectors; a value above
            // RECOMMENDED_MAX_SIZE would be negated and select tree vectors.
            int capacity = 3;
            if (capacity > ArraySparseVector.RECOMMENDED_MAX_SIZE) {
                capacity = -capacity;
            }

            CrsSparseRealMatrix matrix = new CrsSparseRealMatrix(10, 30, capacity);
            matrix.addElement(4, 4, 44);
            matrix.addElement(1, 2, 11);
            matrix.addElement(8, 12, 88);
            matrix.addElement(4, 1, 44000);
            matrix.addElement(0, 3, 1E-3);
            matrix.addElement(9, 8, 99000);
            System.out.println(matrix);

            // The copy target has the same row and column counts, and addTo adds elements into it.
            CcsSparseRealMatrix matrixT = new CcsSparseRealMatrix(matrix.getRowCount(), matrix.getColumnCount(), 0);
            matrix.addTo(matrixT);
            System.out.println(matrixT);

            final int rows = matrix.getRowCount();
            final int[] sizes = new int[rows];
            final int[][] indexes = new int[rows][];
            final double[][] valuesX = new double[rows][];

            // The entries of indexes and valuesX start as null, so getRows allocates arrays for
            // every row.
            matrix.getRows(sizes, indexes, valuesX);

            System.out.println("sizes: " + Arrays.toString(sizes));
            for (int index = 0; index < rows; index++) {
                if (sizes[index] > 0) {
                    System.out.println(index + ": " + Arrays.toString(indexes[index]) + " "
                            + Arrays.toString(valuesX[index]));
                }
            }
        }
    }
}
