/*
 * Checks Ccs sparse matrices, which hand out their contents by column, against Crs ones, which
 * hand them out by row, in real, complex and index-only forms. Most tests fill a matrix from
 * ELEMENTS, copy it across storages with addTo or addToIndexes, and compare the result with a
 * dense Matrix or with the printed form. Other tests cover what getColumns and getRows report,
 * submatrix and transpose views that share columns with their source, and index checks done before
 * anything is stored. Demo programs are run through DemoOutput and their printed text is matched.
 */
package got.matrix.sparse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import got.matrix.DemoOutput;
import got.matrix.Matrix;
import org.junit.jupiter.api.Test;

class CompressedSparseMatrixTest {

    private static final String[] NO_ARGS = new String[0];

    /** (row, column, value) of the demos' elements. */
    private static final int[][] ELEMENTS = {{4, 4, 44}, {1, 2, 11}, {8, 12, 88}, {4, 1, 44000}, {0, 3, 1}, {9, 8, 99000}};

    /**
     * Adds each table entry with addElement and returns the same matrix, so the call can wrap a
     * constructor. Every row (at most 9) and column (at most 12) fits a 10 × 30 matrix.
     */
    private static <T extends SparseRealMatrix> T filled(final T matrix) {
        for (final int[] e : ELEMENTS) {
            matrix.addElement(e[0], e[1], e[2]);
        }
        return matrix;
    }

    /**
     * Adds the sparse matrix into a new dense matrix of the same size and reads it out in
     * row-major order, the layout expected() builds.
     */
    private static double[] dense(final SparseRealMatrix matrix) {
        final Matrix out = new Matrix(matrix.getRowCount(), matrix.getColumnCount());
        matrix.addTo(out);
        final double[] values = new double[out.getRowCount() * out.getColumnCount()];
        out.get(values);
        return values;
    }

    /**
     * Entry (4, 1) lands at index 4·30 + 1 = 121. No two ELEMENTS share a position, so plain
     * assignment gives the same array as adding them.
     */
    private static double[] expected() {
        final double[] values = new double[10 * 30];
        for (final int[] e : ELEMENTS) {
            values[e[0] * 30 + e[1]] = e[2];
        }
        return values;
    }

    @Test
    void demosCopyEveryElementBetweenRowAndColumnStorage() throws Throwable {
        final String ccs = DemoOutput.of(() -> CcsSparseRealMatrix.CcsSparseRealMatrixTest.main(NO_ARGS));
        // Row 4 lists column 1 before column 4 although (4, 4) is added first, so entries print
        // sorted by index.
        assertTrue(ccs.contains("Row 4: [(1:44000.0), (4:44.0)]\n"), ccs);
        assertTrue(ccs.contains("Row 9: [(8:99000.0)]\n"), ccs);
        // A column line prints its row indexes and its values as two separate lists.
        assertTrue(ccs.contains("12: [8] [88.0]\n"), ccs);
        final String crs = DemoOutput.of(() -> CrsSparseComplexMatrix.CrsSparseComplexMatrixTest.main(NO_ARGS));
        assertTrue(crs.contains("Column 1: [(4:44000.0,-44000.0)]\n"), crs);
        final String complex = DemoOutput.of(() -> CcsSparseComplexMatrix.CcsSparseComplexMatrixTest.main(NO_ARGS));
        assertTrue(complex.contains("Row 4: [(1:44000.0,-44000.0), (4:44.0,-44.0)]\n"), complex);
        for (final String out : List.of(DemoOutput.of(() -> CrsSparseRealMatrix.CrsSparseRealMatrixTest.main(NO_ARGS)),
                DemoOutput.of(() -> CrsSparseMatrix.CrsSparseMatrixTest.main(NO_ARGS)),
                DemoOutput.of(() -> CcsSparseMatrix.CcsSparseMatrixTest.main(NO_ARGS)))) {
            // For these three demos only the first entry of row 4 or of column 12 is matched,
            // whichever way each demo prints.
            assertTrue(out.contains("Row 4: [(1") || out.contains("Column 12: [(8"), out);
        }
    }

    @Test
    void addToKeepsEveryRealElementInEitherStorage() {
        // The third constructor argument is 0, left out or 1 across these matrices, and the
        // results must not depend on it.
        final CcsSparseRealMatrix ccs = filled(new CcsSparseRealMatrix(10, 30, 0));
        final CrsSparseRealMatrix crs = filled(new CrsSparseRealMatrix(10, 30));
        assertArrayEquals(expected(), dense(ccs));
        assertArrayEquals(expected(), dense(crs));
        for (final SparseRealMatrix source : List.of(ccs, crs)) {
            final CcsSparseRealMatrix toCcs = new CcsSparseRealMatrix(10, 30);
            final CrsSparseRealMatrix toCrs = new CrsSparseRealMatrix(10, 30, 1);
            // Each source is copied into both storages; the targets start empty, so each must
            // equal expected().
            source.addTo(toCcs);
            source.addTo(toCrs);
            assertArrayEquals(expected(), dense(toCcs));
            assertArrayEquals(expected(), dense(toCrs));
            // A factor of −1 adds the negated elements, so toCcs, which held one copy, cancels to
            // 300 zeros.
            source.addTo(-1, toCcs);
            assertArrayEquals(new double[300], dense(toCcs));
        }
    }

    @Test
    void addToIndexesKeepsEveryPositionInEitherStorage() {
        final CcsSparseMatrix ccs = new CcsSparseMatrix(10, 30);
        for (final int[] e : ELEMENTS) {
            // Only positions are stored here, with no values.
            ccs.addIndex(e[0], e[1]);
        }
        final CcsSparseMatrix toCcs = new CcsSparseMatrix(10, 30, 0);
        final CrsSparseMatrix toCrs = new CrsSparseMatrix(10, 30);
        ccs.addToIndexes(toCcs);
        ccs.addToIndexes(toCrs);
        // columns() renders each column's row indexes, so equal strings mean equal column
        // patterns.
        assertEquals(columns(ccs), columns(toCcs));
        assertTrue(toCrs.toString().contains("Row 4: [(1), (4)]\n"));
        final CcsSparseMatrix back = new CcsSparseMatrix(10, 30);
        // Going from Ccs to Crs and back must give the same printed form as the starting matrix.
        toCrs.addToIndexes(back);
        assertEquals(ccs.toString(), back.toString());

        final CcsSparseMatrix pattern = new CcsSparseMatrix(10, 30);
        // addToIndexes from a real matrix copies only the positions, giving the same pattern as
        // adding the indexes directly.
        filled(new CcsSparseRealMatrix(10, 30)).addToIndexes(pattern);
        assertEquals(ccs.toString(), pattern.toString());
    }

    /**
     * getColumns fills one row-index array per column and returns the column count, which must be
     * 30 here. The sizes array passed in is discarded.
     */
    private static String columns(final CcsSparseMatrix matrix) {
        final int[][] rows = new int[matrix.getColumnCount()][];
        assertEquals(rows.length, matrix.getColumns(new int[rows.length], rows));
        return Arrays.deepToString(rows);
    }

    @Test
    void complexElementsAreCopiedAndScaled() {
        final CcsSparseComplexMatrix ccs = new CcsSparseComplexMatrix(10, 30);
        // Row 4, column 1 gets 2 + 1i.
        ccs.addElement(4, 1, 2, 1);
        // Rows 0 and 9 of column 8 get interleaved real, imaginary pairs: (0, 8) = 3 + 4i and (9,
        // 8) = 5 + 6i.
        ccs.addElements(new int[]{0, 9}, 8, new double[]{3, 4, 5, 6}, 0, 2);
        final CrsSparseComplexMatrix crs = new CrsSparseComplexMatrix(10, 30);
        ccs.addTo(crs);
        final int[] sizes = new int[10];
        final int[][] columns = new int[10][];
        final double[][] values = new double[10][];
        // getRows returns the row count, and only rows 0, 4 and 9 hold one element each.
        assertEquals(10, crs.getRows(sizes, columns, values));
        assertArrayEquals(new int[]{1, 0, 0, 0, 1, 0, 0, 0, 0, 1}, sizes);
        assertArrayEquals(new int[]{8}, columns[9]);
        assertArrayEquals(new double[]{5, 6}, values[9]);

        // (2 + 1i)(3 + 4i) = 2 + 11i
        final CcsSparseComplexMatrix product = new CcsSparseComplexMatrix(10, 30, 1);
        crs.addTo(2, 1, product);
        final double[] element = new double[2];
        // Reads the entry at (0, 8) into element[0] and element[1] as real, imaginary.
        product.getColumn(8).getElement(0, element, 0);
        assertArrayEquals(new double[]{2, 11}, element);
        final CrsSparseRealMatrix realPart = new CrsSparseRealMatrix(10, 30);
        // A real target keeps only the real part of each product: (2 + i)(3 + 4i) gives 2 at (0,
        // 8), and (2 + i)(2 + i) = 3 + 4i gives 3 at (4, 1).
        ccs.addTo(2, 1, realPart);
        assertEquals(2, realPart.getRow(0).getElement(8));
        assertEquals(3, realPart.getRow(4).getElement(1));
    }

    @Test
    void getColumnsGivesSizesRowsAndValues() {
        final CcsSparseRealMatrix ccs = filled(new CcsSparseRealMatrix(10, 30));
        // Column 1 now holds (4, 1) = 44000 and (9, 1) = 5, listed by ascending row.
        ccs.addElement(9, 1, 5);
        final int[] sizes = new int[30];
        final int[][] rows = new int[30][];
        final double[][] values = new double[30][];
        // No entry of ELEMENTS is in column 0, so its size is 0.
        assertEquals(30, ccs.getColumns(sizes, rows, values));
        assertEquals(2, sizes[1]);
        assertArrayEquals(new int[]{4, 9}, rows[1]);
        assertArrayEquals(new double[]{44000, 5}, values[1]);
        assertEquals(0, sizes[0]);

        final int[][] pattern = new int[30][];
        // The two-array form reports row indexes without values.
        assertEquals(30, ccs.getColumns(new int[30], pattern));
        assertArrayEquals(new int[]{8}, pattern[12]);
    }

    @Test
    void submatrixAndTransposeAreViewsOverTheSameColumns() {
        final CcsSparseRealMatrix ccs = filled(new CcsSparseRealMatrix(10, 30));
        // columns 2, 5 and 8
        final CcsSparseRealMatrix sub = ccs.submatrix(2, 3, 3);
        assertEquals(3, sub.getColumnCount());
        assertEquals(11, sub.getColumn(0).getElement(1));
        assertEquals(99000, sub.getColumn(2).getElement(9));
        // Sub column 1 is column 5, so this writes (7, 5) of the full matrix.
        sub.setElement(7, 1, 55);
        assertEquals(55, ccs.getColumn(5).getElement(7));

        final CrsSparseRealMatrix t = ccs.transpose();
        assertSame(t, ccs.transpose());
        assertEquals(30, t.getRowCount());
        // Row 12, column 8 of the transpose is entry (8, 12) = 88.
        assertEquals(88, t.getRow(12).getElement(8));
        // This adds to (0, 3), which already held 1, so the column shows 2.
        t.addElement(3, 0, 1);
        assertEquals(2, ccs.getColumn(3).getElement(0));
        // Even with a null third argument the view still has two columns, and a write through its
        // transpose lands in its column 1.
        final CcsSparseMatrix untyped = new CcsSparseMatrix(10, 30).submatrix(1, 2, null);
        assertEquals(2, untyped.getColumnCount());
        untyped.transpose().addIndex(1, 9);
        assertTrue(untyped.toString().contains("Column 1: [(9)]\n"));

        // Clearing the submatrix empties column 5 of the full matrix, while column 3 lies outside
        // it and keeps its one entry.
        sub.clear();
        assertEquals(0, ccs.getColumn(5).getSize());
        assertEquals(1, ccs.getColumn(3).getSize());
        // Starting at 20 with step 3, five columns would reach 32, past the last column 29.
        assertThrows(IllegalArgumentException.class, () -> ccs.submatrix(20, 3, 5));
    }

    @Test
    void indexesOutOfRangeAreRefused() {
        final CcsSparseRealMatrix ccs = new CcsSparseRealMatrix(10, 30);
        final CrsSparseRealMatrix crs = new CrsSparseRealMatrix(10, 30);
        for (final SparseRealMatrix m : List.of(ccs, crs)) {
            // Row 10 and column 30 are one past the last index, and −1 is below the first.
            assertThrows(IllegalArgumentException.class, () -> m.addElement(10, 0, 1));
            assertThrows(IllegalArgumentException.class, () -> m.setElement(0, 30, 1));
            assertThrows(IllegalArgumentException.class, () -> m.addIndex(-1, 0));
        }
        // a column of rows is checked before any is added
        assertThrows(IllegalArgumentException.class, () -> ccs.addElements(new int[]{1, 10}, 0, new double[]{1, 1}, 0, 2));
        assertThrows(IllegalArgumentException.class, () -> ccs.addIndexes(new int[]{1, 10}, 0, 0, 2));
        // Column 0 is still empty, so row 1 was not stored before row 10 was refused.
        assertEquals(0, ccs.getColumn(0).getSize());
        // The Crs form checks a row's column list the same way: column 30 is refused and row 0
        // stays empty.
        assertThrows(IllegalArgumentException.class, () -> crs.addIndexes(0, new int[]{1, 30}, 0, 2));
        assertEquals(0, crs.getRow(0).getSize());
        // A matrix with zero rows is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new CcsSparseMatrix(0, 3));
    }
}
