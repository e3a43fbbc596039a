/*
 * Checks sparse vectors in array and tree storage, in index-only, real and complex forms. It tests
 * that indexes stay sorted without duplicates, that values added at one index sum, and that a
 * change of storage keeps both elements and vector id. It also checks that addTo scales by a real
 * or complex factor and that a cleared vector does not bring back old values. Each test runs the
 * same steps on both storages in a loop.
 */
package got.matrix.sparse.vector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;

import got.matrix.DemoOutput;
import org.junit.jupiter.api.Test;

class SparseVectorsTest {

    private static final String[] NO_ARGS = new String[0];
    private static final int[] INDEXES = {0, 1, 4, 8, 9};

    /**
     * Sizes the array from getSize, so it holds exactly the stored indexes from offset 0.
     */
    private static int[] indexes(final SparseVector vector) {
        final int[] out = new int[vector.getSize()];
        vector.getAllIndexes(out, 0);
        return out;
    }

    @Test
    void demosPrintTheSortedIndexesAndTheSum() throws Throwable {
        final List<String> outputs = List.of(
                DemoOutput.of(() -> ArraySparseVector.ArraySparseVectorTest.main(NO_ARGS)),
                DemoOutput.of(() -> TreeSparseVector.TreeSparseVectorTest.main(NO_ARGS)),
                DemoOutput.of(() -> ArraySparseRealVector.ArraySparseRealVectorTest.main(NO_ARGS)),
                DemoOutput.of(() -> TreeSparseRealVector.TreeSparseRealVectorTest.main(NO_ARGS)),
                DemoOutput.of(() -> ArraySparseComplexVector.ArraySparseComplexVectorTest.main(NO_ARGS)),
                DemoOutput.of(() -> TreeSparseComplexVector.TreeSparseComplexVectorTest.main(NO_ARGS)));
        for (int i = 0; i < outputs.size(); i++) {
            final String out = outputs.get(i);
            assertTrue(out.contains("indexes: [0, 1, 4, 8, 9]\n"), out);
            // The first two demos are index-only and print their first and last index; the others
            // print a summed value.
            assertTrue(i < 2 ? out.contains("First: 0\nLast: 9\n") : out.contains("44044.0"), out);
        }
    }

    @Test
    void indexesAreKeptSortedWithoutDuplicatesInBothStorages() {
        for (final SparseVector vector : List.of(new ArraySparseVector(1, 0), new TreeSparseVector(1))) {
            // Seven indexes with 4 and 9 given twice leave five distinct ones, kept in ascending
            // order.
            vector.addIndexes(new int[]{9, 4, 1, 4, 8, 0, 9}, 0, 7);
            assertArrayEquals(INDEXES, indexes(vector));
            assertEquals(0, vector.getFirstIndex());
            assertEquals(9, vector.getLastIndex());
            final TreeSparseVector tree = new TreeSparseVector(2);
            vector.addToIndexes(tree);
            assertArrayEquals(INDEXES, indexes(tree));
            vector.clear();
            assertEquals(0, vector.getSize());
            // On an empty vector, getFirstIndex and getLastIndex throw rather than return a value.
            assertThrows(NoSuchElementException.class, vector::getFirstIndex);
            assertThrows(NoSuchElementException.class, vector::getLastIndex);
        }
    }

    @Test
    void realValuesAddUpAndSurviveAChangeOfStorage() {
        for (final SparseRealVector vector : List.of(new ArraySparseRealVector(3, 0), new TreeSparseRealVector(3))) {
            // Index 4 gets 44 and then 44000, which sum to 44044.
            vector.addElements(new int[]{4, 9, 4}, new double[]{44, 99, 44000}, 0, 3);
            vector.setElement(1, 11);
            assertEquals(44044, vector.getElement(4));
            assertEquals(0, vector.getElement(5));

            final SparseRealVector other = vector instanceof ArraySparseRealVector
                    ? ((ArraySparseRealVector) vector).toTreeSparseVector()
                    : ((TreeSparseRealVector) vector).toArraySparseVector();
            assertInstanceOf(SparseRealVector.class, other);
            // The vector id given at construction, 3, carries over to the other storage.
            assertEquals(3, ((SparseVector) other).getVectorId());
            final int[] idx = new int[3];
            final double[] values = new double[3];
            // Returns the element count, with indexes in ascending order and values in matching
            // order.
            assertEquals(3, other.getAllElements(idx, values, 0));
            assertArrayEquals(new int[]{1, 4, 9}, idx);
            assertArrayEquals(new double[]{11, 44044, 99}, values);

            final ArraySparseRealVector doubled = new ArraySparseRealVector();
            // A factor of 2 gives 2·44044 = 88088 at index 4.
            vector.addTo(2, doubled);
            assertEquals(88088, doubled.getElement(4));

            // values of a cleared vector do not come back
            vector.clear();
            vector.addElement(4, 1);
            assertEquals(1, vector.getElement(4));
            // setAllElements changes the value of each stored index but adds none, so the size
            // stays 1.
            vector.setAllElements(7);
            assertEquals(7, vector.getElement(4));
            assertEquals(1, vector.getSize());
        }
    }

    @Test
    void complexValuesAddUpAndMultiply() {
        for (final SparseComplexVector vector : List.of(new ArraySparseComplexVector(5, 0), new TreeSparseComplexVector(5))) {
            vector.addElement(4, 44, -44);
            // Values are interleaved real, imaginary pairs, so index 4 now holds 44044 − 44044i
            // and index 0 holds 1 + 2i.
            vector.addElements(new int[]{4, 0}, new double[]{44000, -44000, 1, 2}, 0, 2);
            final double[] value = new double[2];
            vector.getElement(4, value, 0);
            assertArrayEquals(new double[]{44044, -44044}, value);

            // (2 + 1i)(1 + 2i) = 5i, whose real part is 0
            final ArraySparseComplexVector product = new ArraySparseComplexVector();
            vector.addTo(2, 1, product);
            product.getElement(0, value, 0);
            assertArrayEquals(new double[]{0, 5}, value);
            final ArraySparseRealVector real = new ArraySparseRealVector();
            // A real target keeps the real part: (2 + i)(44044 − 44044i) has real part 2·44044 +
            // 44044.
            vector.addTo(2, 1, real);
            assertEquals(0, real.getElement(0));
            assertEquals(2 * 44044 + 44044, real.getElement(4));

            final int[] idx = new int[2];
            final double[] values = new double[4];
            assertEquals(2, vector.getAllElements(idx, values, 0));
            assertArrayEquals(new int[]{0, 4}, idx);
            // Values come back as interleaved pairs in index order.
            assertArrayEquals(new double[]{1, 2, 44044, -44044}, values);

            vector.clear();
            vector.addElement(0, 1, 1);
            vector.getElement(0, value, 0);
            // The new value starts from zero, not from the value held before the clear.
            assertArrayEquals(new double[]{1, 1}, value);
        }
    }
}
