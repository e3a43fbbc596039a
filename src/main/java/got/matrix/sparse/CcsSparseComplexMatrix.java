package got.matrix.sparse;

import got.matrix.sparse.assembly.ColumnMatrixAssembly;
import got.matrix.sparse.assembly.ComplexMatrixAssembly;
import got.matrix.sparse.assembly.RealMatrixAssembly;
import got.matrix.sparse.vector.ArraySparseVector;
import got.matrix.sparse.vector.SparseComplexVector;
import got.matrix.sparse.vector.SparseVector;

import java.util.Arrays;

/**
 * A {@code CcsSparseComplexMatrix} models sparse complex matrices in the Compressed Column Storage.
 */
public class CcsSparseComplexMatrix extends CcsSparseMatrix implements SparseComplexMatrix, ColumnMatrixAssembly {
    @SuppressWarnings("WeakerAccess")
    public CcsSparseComplexMatrix(final int rowCount, final int columnCount) {
        this(rowCount, columnCount, null);
    }

    @SuppressWarnings("WeakerAccess")
    public CcsSparseComplexMatrix(final int rowCount, final int columnCount, final Integer capacity) {
        // Offset 0 and stride 1 make this a full view over newly created complex column vectors.
        this(rowCount, columnCount, 0, 1, createSparseComplexVectors(columnCount, capacity));
    }

    protected CcsSparseComplexMatrix(
            final int rowCount, final int columnCount,
            final int offset, final int stride,
            final SparseVector[] storage
    ) {
        super(rowCount, columnCount, offset, stride, storage);
    }

    /**
     * Storage is by column, so the column is fetched first and the row is checked against the row
     * count.
     */
    @Override
    public final void setElement(final int i, final int j, final double re, final double im) {
        SparseComplexVector column = getColumn(j);
        checkRow(i);
        column.setElement(i, re, im);
    }

    @Override
    public final void setAllElements(final double re, final double im) {
        for (int j = 0; j < columns; ++j) {
            getColumn(j).setAllElements(re, im);
        }
    }

    @Override
    public final void addElement(final int i, final int j, final double re, final double im) {
        SparseComplexVector column = getColumn(j);
        checkRow(i);
        column.addElement(i, re, im);
    }

    /**
     * Values are interleaved as real and imaginary parts, so values needs at least 2*pastRight
     * entries. A row-wise add has no column fast path and adds one element at a time.
     */
    @Override
    public final void addElements(
            final int i,
            final int[] columnIndexes, final double[] values,
            final int left, final int pastRight
    ) {
        for (int index = left; index < pastRight; ++index) {
            addElement(i, columnIndexes[index], values[2*index], values[2*index + 1]);
        }
    }

    @Override
    public final void addElements(
            final int[] rowIndexes,
            final int j, final double[] values,
            final int left, final int pastRight
    ) {
        // All rows in [left, pastRight) are checked before any element is added, so a bad index
        // adds nothing.
        SparseComplexVector column = getColumn(j);
        checkRows(rowIndexes, left, pastRight);
        column.addElements(rowIndexes, values, left, pastRight);
    }

    /**
     * Adds only the real part of (re + i*im) times each element. Example: (2 + 1i)(3 + 4i) has
     * real part 2*3 - 1*4 = 2.
     */
    @Override
    public final void addTo(final double re, final double im, final RealMatrixAssembly sparseRealMatrix) {
        int[] rowIndexes = new int[0];
        double[] values = new double[0];

        for (int j = 0; j < columns; ++j) {
            SparseComplexVector column = getColumn(j);
            int rowNumber = column.getSize();
            //noinspection Duplicates
            if (rowIndexes.length < rowNumber) {
                rowIndexes = new int[rowNumber];
                values = new double[2*rowNumber];
            }
            column.getAllElements(rowIndexes, values, 0);
            for (int index = 0; index < rowNumber; ++index) {
                // Packs the real results into the first rowNumber slots in place. The write index
                // index never passes the read index 2*index, so no unread input is overwritten.
                values[index] = re * values[2*index] - im * values[2*index + 1];
            }
            sparseRealMatrix.addElements(rowIndexes, j, values, 0, rowNumber);
        }
    }

    @Override
    public final void addTo(final ComplexMatrixAssembly sparseComplexMatrix) {
        int[] rowIndexes = new int[0];
        double[] values = new double[0];

        for (int j = 0; j < columns; ++j) {
            SparseComplexVector column = getColumn(j);
            int rowNumber = column.getSize();
            //noinspection Duplicates
            if (rowIndexes.length < rowNumber) {
                rowIndexes = new int[rowNumber];
                values = new double[2*rowNumber];
            }
            column.getAllElements(rowIndexes, values, 0);
            sparseComplexMatrix.addElements(rowIndexes, j, values, 0, rowNumber);
        }
    }

    /**
     * Full complex product (re + i*im)(R + i*I). Example: (2 + 1i)(3 + 4i) = 2 + 11i.
     */
    @Override
    public final void addTo(final double re, final double im, final ComplexMatrixAssembly sparseComplexMatrix) {
        int[] rowIndexes = new int[0];
        double[] values = new double[0];

        for (int j = 0; j < columns; ++j) {
            SparseComplexVector column = getColumn(j);
            int rowNumber = column.getSize();
            //noinspection Duplicates
            if (rowIndexes.length < rowNumber) {
                rowIndexes = new int[rowNumber];
                values = new double[2*rowNumber];
            }
            column.getAllElements(rowIndexes, values, 0);
            for (int index = 0; index < rowNumber; ++index) {
                double R = values[2*index];
                double I = values[2*index + 1];
                values[2*index] = re * R - im * I;
                values[2*index + 1] = re * I + im * R;
            }
            sparseComplexMatrix.addElements(rowIndexes, j, values, 0, rowNumber);
        }
    }

    /**
     * Gets the indexes of non-zero rows and the corresponding complex values of this sparse
     * matrix for each column.
     *
     * @param   sparseColumnSizes the sizes of the columns to return.
     * @param   columnRowIndexes the indexes of non-zero rows of this sparse complex matrix for each column
     *          to return.
     * @param   sparseColumnValues the non-zero complex elements of this sparse complex matrix for each column
     *          to return, as interleaved real and imaginary parts.
     * @return  the column count of this matrix.
     */
    @SuppressWarnings("UnusedReturnValue")
    public int getColumns(final int[] sparseColumnSizes, final int[][] columnRowIndexes, final double[][] sparseColumnValues) {
        // Output arrays must have at least n entries. A row array is reused when it is large
        // enough and replaced when it is null or too short, so it may be longer than the column.
        // Read only sparseColumnSizes[j] rows and 2*sparseColumnSizes[j] values.
        for (int j = 0; j < columns; ++j) {
            SparseComplexVector column = getColumn(j);
            final int columnNumber = column.getSize();
            sparseColumnSizes[j] = columnNumber;
            if (columnRowIndexes[j] == null || columnRowIndexes[j].length < columnNumber) {
                columnRowIndexes[j] = new int[columnNumber];
            }
            if (sparseColumnValues[j] == null || sparseColumnValues[j].length < 2 * columnNumber) {
                sparseColumnValues[j] = new double[2 * columnNumber];
            }
            column.getAllElements(columnRowIndexes[j], sparseColumnValues[j], 0);
        }
        return columns;
    }

    @Override
    public SparseComplexVector getColumn(final int j) { return (SparseComplexVector)sparseVector(j); }

    /**
     * Checking the first and last selected columns covers every column in between, since the
     * columns are evenly spaced. Example: columnIndexStart=2, number=3, step=2 selects columns 2,
     * 4 and 6. On a full matrix (offset 0, stride 1) the view gets offset 2 and stride 2, sharing
     * storage.
     */
    @Override
    public final CcsSparseComplexMatrix submatrix(final int columnIndexStart, final int number, Integer step) {
        if (step == null) { step = 1; }

        checkColumn(columnIndexStart);
        checkColumn(columnIndexStart + (number - 1)*step);

        return new CcsSparseComplexMatrix(rows, number, offset + stride*columnIndexStart, stride*step, storage);
    }

    @Override
    public final CrsSparseComplexMatrix transpose() {
        // Created once and cached, so repeated calls return the same view. It shares storage, with
        // the row and column counts swapped.
        if (transpose == null) { transpose = new CrsSparseComplexMatrix(columns, rows, offset, stride, storage); }
        return (CrsSparseComplexMatrix)transpose;
    }

    static class CcsSparseComplexMatrixTest {
        public static void main(final String[] args) {
            int capacity = 3;
            if (capacity > ArraySparseVector.RECOMMENDED_MAX_SIZE) { capacity = - capacity; }
            CcsSparseComplexMatrix ccsSparseComplexMatrix = new CcsSparseComplexMatrix(10, 30, capacity);
            ccsSparseComplexMatrix.addElement(4, 4, 44, - 44);
            ccsSparseComplexMatrix.addElement(1, 2, 11, - 11);
            ccsSparseComplexMatrix.addElement(8, 12, 88, - 88);
            ccsSparseComplexMatrix.addElement(4, 1, 44000, - 44000);
            ccsSparseComplexMatrix.addElement(0, 3, 0.001, - 0.001);
            ccsSparseComplexMatrix.addElement(9, 8, 99000, - 99000);

            System.out.println(ccsSparseComplexMatrix);

            CrsSparseComplexMatrix crsSparseComplexMatrix = new CrsSparseComplexMatrix(
                    ccsSparseComplexMatrix.getRowCount(), ccsSparseComplexMatrix.getColumnCount(), 0);
            ccsSparseComplexMatrix.addTo(crsSparseComplexMatrix);
            System.out.println(crsSparseComplexMatrix);

            int columnNumber = ccsSparseComplexMatrix.getColumnCount();
            int[] sparseColumnSizes = new int[columnNumber];
            int[][] sparseColumnRowIndexes = new int[columnNumber][];
            double[][] sparseColumnValues = new double[columnNumber][];
            ccsSparseComplexMatrix.getColumns(sparseColumnSizes, sparseColumnRowIndexes, sparseColumnValues);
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
