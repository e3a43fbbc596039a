package got.matrix.sparse;

import got.matrix.sparse.assembly.ComplexMatrixAssembly;
import got.matrix.sparse.assembly.RealMatrixAssembly;
import got.matrix.sparse.assembly.RowMatrixAssembly;
import got.matrix.sparse.vector.ArraySparseVector;
import got.matrix.sparse.vector.SparseComplexVector;
import got.matrix.sparse.vector.SparseVector;

import java.util.Arrays;

/**
 * Compressed Row Storage (CRS) sparse complex matrix. Values can be changed and elements can be added by
 * {@link #addElement(int, int, double, double)}, {@link #addElements(int, int[], double[], int, int)} or
 * {@link #addElements(int[], int, double[], int, int)} methods.
 */
public class CrsSparseComplexMatrix extends CrsSparseMatrix implements SparseComplexMatrix, RowMatrixAssembly {
    /**
     * Creates new CRS complex matrix.
     * 
     * @param rows The row count for created matrix.
     * @param columns The column count for created matrix.
     * 
     * @throws IllegalArgumentException Exception if wrong positive number of rows or positive number of columns
     *             is provided.
     */
    public CrsSparseComplexMatrix(final int rows, final int columns) {
        // A null capacity makes every row a tree-backed vector.
        this(rows, columns, null);
    }

    /**
     * Creates new CRS complex matrix.
     * 
     * @param rows The row count for created matrix.
     * @param columns The column count for created matrix.
     * @param capacity The positive or zero initial element storage capacity per row or null or negative value (will
     *            use trees as an inner structure for sparse rows).
     * 
     * @throws IllegalArgumentException Exception if wrong positive number of rows or positive number of columns
     *             is provided.
     */
    public CrsSparseComplexMatrix(final int rows, final int columns, final Integer capacity) {
        // Fresh storage holds one complex vector per row and is read with offset 0 and stride 1,
        // so row i is storage[i].
        this(rows, columns, 0, 1, createSparseComplexVectors(rows, capacity));
    }

    /*
     * Constructor for transpose or sub matrices.
     */
    protected CrsSparseComplexMatrix(final int rows,
                                     final int columns,
                                     final int offset,
                                     final int stride,
                                     final SparseVector[] storage) {
        // The storage array is kept by reference, so views built through this constructor read and
        // change the same row vectors as the matrix they came from.
        super(rows, columns, offset, stride, storage);
    }

    /*
     * Overridden methods of the complex matrix.
     */

    /**
     * Sets given complex element with specified real and imaginary values, in specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param column The column index (positive or zero).
     * @param real The real value of set element.
     * @param imaginary The imaginary value of set element.
     * 
     * @throws IllegalArgumentException Exception if wrong row or column index is provided.
     */
    @Override
    public final void setElement(final int rowIndex,
                                 final int column,
                                 final double real,
                                 final double imaginary) {
        // getRow checks the row index before the column is checked, so a call with both indexes
        // wrong reports the row.
        final SparseComplexVector row = getRow(rowIndex);

        checkColumn(column);

        row.setElement(column, real, imaginary);
    }

    /**
     * Sets all elements of the matrix with given real and imaginary values.
     * 
     * @param real The real value of set element.
     * @param imaginary The imaginary value of set element.
     */
    @Override
    public final void setAllElements(final double real, final double imaginary) {
        // set elements in each row
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            getRow(rowIndex).setAllElements(real, imaginary);
        }
    }

    /**
     * Adds the element with the given real and imaginary values to the row specified by the given row index.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param column The column index (positive or zero).
     * @param real The real value of added element.
     * @param imaginary The imaginary value of added element.
     * 
     * @throws IllegalArgumentException Exception if wrong row or column index is provided.
     */
    @Override
    public final void addElement(final int rowIndex,
                                 final int column,
                                 final double real,
                                 final double imaginary) {
        final SparseComplexVector row = getRow(rowIndex);

        checkColumn(column);

        row.addElement(column, real, imaginary);
    }

    /**
     * Adds elements with given column indexes and real and imaginary values to the specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columns The column indexes (positive or zero).
     * @param values The real and imaginary values of added elements.
     * @param from The first positive index of columns and values buffers.
     * @param to The last positive index (not included) of columns and values buffers.
     * 
     * @throws IllegalArgumentException Exception if a wrong row index or wrong column indexes are provided.
     */
    @Override
    public final void addElements(final int rowIndex,
                                  final int[] columns,
                                  final double[] values,
                                  final int from,
                                  final int to) {
        final SparseComplexVector row = getRow(rowIndex);

        // Every column index is checked before any element is added, so one bad column leaves the
        // row unchanged by this call.
        checkColumns(columns, from, to);

        row.addElements(columns, values, from, to);
    }

    /**
     * Adds elements with given row indexes and real and imaginary values to the specified column.
     * 
     * @param rows The row indexes (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param values The real and imaginary values of added elements (interleaved pairs).
     * @param from The first positive index of rows and values buffers.
     * @param to The last positive index (not included) of rows and values buffers.
     * 
     * @throws IllegalArgumentException Exception if wrong row indexes or a wrong column index are provided.
     */
    @Override
    public final void addElements(final int[] rows,
                                  final int columnIndex,
                                  final double[] values,
                                  final int from,
                                  final int to) {
        // Each pair goes through addElement on its own, so a bad row or column midway throws after
        // the earlier pairs were already added. Values are interleaved and addressed by the same
        // position as rows: with from = 3 the first pair is values[6] and values[7].
        for (int index = from; index < to; index++) {
            addElement(rows[index], columnIndex, values[2 * index], values[2 * index + 1]);
        }
    }

    /**
     * Adds the real parts of all complex elements of this matrix, multiplied by the specified complex factor, to the
     * given real matrix assembly. The input real matrix assembly should have the same or bigger size (number of rows
     * and columns) than this matrix. This method does not replace any values in the given real assembly.
     * 
     * @param realFactor The real value of factor to multiply.
     * @param imaginaryFactor The imaginary value of factor to multiply.
     * @param assembly The input real matrix assembly.
     */
    @Override
    public final void addTo(final double realFactor, final double imaginaryFactor, final RealMatrixAssembly assembly) {
        // The buffers start empty and grow only when a row holds more elements than any earlier
        // row; they are then reused. Entries past size may hold data from an earlier row, but they
        // are never passed on.
        int[] indexes = new int[0];
        double[] values = new double[0];

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseComplexVector row = getRow(rowIndex);
            final int size = row.getSize();

            if (indexes.length < size) {
                indexes = new int[size];
                // Values take two doubles per element, real part then imaginary part.
                values = new double[2 * size];

            }

            row.getAllElements(indexes, values, 0);

            // compact the real parts of the products into the first size entries
            for (int index = 0; index < size; index++) {
                // The real part of (fr + fi*i)(re + im*i) is fr*re - fi*im; for factor 2+1i and
                // element 3+4i this gives 6 - 4 = 2. Writing in place works because position index
                // is written only after positions 2*index and 2*index+1 are read, and neither lies
                // below index.
                values[index] = realFactor * values[2 * index] - imaginaryFactor * values[2 * index + 1];
            }

            // Only the first size entries are passed, and they now hold real values alone.
            assembly.addElements(rowIndex, indexes, values, 0, size);
        }
    }

    /**
     * Adds all complex elements of this matrix to the given complex matrix assembly. The input complex matrix
     * assembly should have the same or bigger size (number of rows and columns) than this matrix. This method does not
     * replace any values in the given complex assembly.
     * 
     * @param assembly The input complex matrix assembly.
     */
    @Override
    public final void addTo(final ComplexMatrixAssembly assembly) {
        // The buffers are reused as in the real variant, and the interleaved pairs are passed on
        // unchanged.
        int[] indexes = new int[0];
        double[] values = new double[0];

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseComplexVector row = getRow(rowIndex);
            final int size = row.getSize();

            if (indexes.length < size) {
                indexes = new int[size];
                values = new double[2 * size];

            }

            row.getAllElements(indexes, values, 0);

            assembly.addElements(rowIndex, indexes, values, 0, size);
        }
    }

    /**
     * Adds (multiplies and adds) all complex elements of this matrix, after multiplying them by the specified complex
     * factor, to the given complex matrix assembly. The input complex matrix assembly should have the same or bigger
     * size (number of rows and columns) than this matrix. This method does not replace any values in the given complex
     * assembly.
     * 
     * @param realFactor The real value of factor to multiply.
     * @param imaginaryFactor The imaginary value of factor to multiply.
     * @param assembly The input complex matrix assembly.
     */
    @Override
    public final void addTo(final double realFactor,
                            final double imaginaryFactor,
                            final ComplexMatrixAssembly assembly) {
        int[] indexes = new int[0];
        double[] values = new double[0];

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseComplexVector row = getRow(rowIndex);
            final int size = row.getSize();

            if (indexes.length < size) {
                indexes = new int[size];
                values = new double[2 * size];

            }

            row.getAllElements(indexes, values, 0);

            for (int index = 0; index < size; index++) {
                // Both parts are read before either is overwritten, because the imaginary result
                // needs the original real part: (2+1i)(3+4i) = 2 + 11i.
                final double real = values[2 * index], imaginary = values[2 * index + 1];

                values[2 * index] = realFactor * real - imaginaryFactor * imaginary;
                values[2 * index + 1] = realFactor * imaginary + imaginaryFactor * real;
            }

            assembly.addElements(rowIndex, indexes, values, 0, size);
        }
    }

    /**
     * Gets the complex row vector with the given row index.
     * 
     * @param rowIndex The row index (positive or zero).
     * 
     * @return The row vector.
     */
    @Override
    public SparseComplexVector getRow(final int rowIndex) {
        // The cast relies on storage holding complex vectors, as createSparseComplexVectors
        // provides; any other vector type here causes a ClassCastException.
        return (SparseComplexVector) sparseVector(rowIndex);
    }

    /**
     * Gets row vectors in this matrix. If an entry of the specified indexes or values arrays is null or too short for
     * its row, then a new array is created and stored in it.
     * 
     * @param sizes Output row vector sizes for each row in this matrix.
     * @param indexes Output column indexes for each row vector element of this matrix.
     * @param values Output real and imaginary values for each row vector element of this matrix.
     * 
     * @return The row count of this matrix.
     */
    public int getRows(final int[] sizes, final int[][] indexes, final double[][] values) {
        // sizes, indexes and values must each have at least rows entries. Arrays that are already
        // long enough are reused and never shrunk, so past sizes[rowIndex] indexes or
        // 2*sizes[rowIndex] values they may hold older data.
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            final SparseComplexVector row = getRow(rowIndex);
            final int size = row.getSize();

            sizes[rowIndex] = size;

            if (indexes[rowIndex] == null || indexes[rowIndex].length < size) {
                indexes[rowIndex] = new int[size];
            }

            // Two doubles per element, so a row needs 2*size values.
            if (values[rowIndex] == null || values[rowIndex].length < 2 * size) {
                values[rowIndex] = new double[2 * size];
            }

            row.getAllElements(indexes[rowIndex], values[rowIndex], 0);
        }

        return rows;
    }

    /*
     * Overridden methods of Sparse (real or complex) matrices.
     */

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
    public final CrsSparseComplexMatrix submatrix(final int rowIndexStart, final int number, final Integer step) {
        // A null step selects consecutive rows.
        final int stepP = step == null ? 1 : step;

        checkRow(rowIndexStart);
        // Checking the first and last selected rows covers every row between them; start 2, number
        // 3 and step 2 select rows 2, 4 and 6. A number of zero or less is rejected either here or
        // by checkSizes in the constructor.
        checkRow(rowIndexStart + (number - 1) * stepP);

        // Offset and stride build on this view: with offset 1 and stride 2, start 3 and step 2
        // give offset 7 and stride 4. The sub matrix shares storage with this matrix.
        return new CrsSparseComplexMatrix(number,
                                          columns,
                                          offset + stride * rowIndexStart,
                                          stride * stepP,
                                          storage);
    }

    /**
     * Gets transpose of this matrix. Note, any modifications (adding or setting) of returned transposed matrix will be
     * applied to the original one.
     * 
     * @return The transpose of this matrix.
     */
    @Override
    public final CcsSparseComplexMatrix transpose() {
        // The transpose is created once and cached, and it shares offset, stride and storage with
        // this matrix. The field is transient, so it is built again on first use after
        // deserialization.
        if (transpose == null) {
            transpose = new CcsSparseComplexMatrix(columns, rows, offset, stride, storage);
        }

        return (CcsSparseComplexMatrix) transpose;
    }

    /**
     * Test methods of this class.
     */
    static class CrsSparseComplexMatrixTest {
        public static void main(final String[] args) {
            // Capacity 3 stays non-negative, so rows use array vectors; a value above
            // RECOMMENDED_MAX_SIZE would be negated and select tree vectors.
            int capacity = 3;
            if (capacity > ArraySparseVector.RECOMMENDED_MAX_SIZE) {
                capacity = -capacity;
            }

            CrsSparseComplexMatrix matrix = new CrsSparseComplexMatrix(10, 30, capacity);
            matrix.addElement(4, 4, 44, -44);
            matrix.addElement(1, 2, 11, -11);
            matrix.addElement(8, 12, 88, -88);
            matrix.addElement(4, 1, 44000, -44000);
            matrix.addElement(0, 3, 1E-3, -1E-3);
            matrix.addElement(9, 8, 99000, -99000);
            System.out.println(matrix);

            // The copy target has the same row and column counts, and addTo adds elements into it.
            CcsSparseComplexMatrix matrixT = new CcsSparseComplexMatrix(matrix.getRowCount(), matrix.getColumnCount(), 0);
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
