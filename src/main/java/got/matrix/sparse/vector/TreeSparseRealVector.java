package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.RealVectorAssembly;

import java.util.Arrays;

/**
 * Variable size sparse vector based on AVL tree indexing.
 */
public class TreeSparseRealVector extends TreeSparseVector implements SparseRealVector {

    /** 
     * Constructs an empty vector. 
     * The vector ID is set to -1.
     **/
    public TreeSparseRealVector () {
        // A null ID is turned into -1 by the base constructor.
        this ((Integer) null);
    }

    /** 
     * Constructs an empty vector. 
     *
     * @param vectorId unique ID for this vector
     **/
    public TreeSparseRealVector (Integer vectorId) {
        super (vectorId);
    }

    /**
     * Returns the vector element at {@code index}.
     * If no elements is set at {@code index}, returns 0.
     *
     * @return the vector element at {@code index} or 0.
     */
    @Override
    public final double getElement (int index) {
        // An absent index reads 0.0, the same as a stored zero.
        final RealNode n = (RealNode) getNode (index);
        return (n != null) ? n.value : 0.0;
    }

    /**
     * Returns vector elements flat.
     * Element rows are flat into the position of the index.
     *
     * @param indexes Array of row indexes.
     * @param result  The array to be filled.
     * @param from    Starting element array location (inclusive).
     * @param to      Ending element array location (exclusive).
     *
     * @throws NullPointerException If either array is null.
     * @throws ArrayIndexOutOfBoundsException,
     */
    @Override
    public final void getElements (int[] indexes, double[] result, int from, int to) {
        for (int i = from; i < to; ++i) {
            // result[i] receives the value at indexes[i], so position i matches in both arrays.
            result[i] = getElement (indexes[i]);
        }
    }

    /**
     * Fills the supplied vector with every element contained in this vector.
     *
     * @param resultIndexes Supplied array into which row indexes are placed.
     * @param resultBuffer  Supplied array into which vector values are placed.
     * @param offset        Place at which vector indexes write starts in this map.
     * @return  the number of values stored into the map starting at {@code offset}.
     *
     * @throws NullPointerException If either results are not provided (null).
     * @throws ArrayIndexOutOfBoundsException
     */
    @Override
    public final int getAllElements (int[] resultIndexes, double[] resultBuffer, int offset) {
        // A one-slot array lets the recursion advance a shared write position. Both arrays need
        // offset + getSize() slots.
        final int[] count = {offset};
        getAllElements ((RealNode) origin.right, resultIndexes, resultBuffer, count);
        return count[0] - offset;
    }

    /** Internal method collecting elements and filling map. */
    private void getAllElements (RealNode n, int[] indexes, double[] values, int[] offset) {
        if (n != null) {
            // The in-order walk emits entries in ascending index order.
            getAllElements ((RealNode) n.left, indexes, values, offset);
            indexes [offset[0]] = n.index;
            values [offset[0]] = n.value;
            ++offset [0];
            getAllElements ((RealNode) n.right, indexes, values, offset);
        }
    }

    /**
     * Sets the vector element at {@code index} to {@code value}.
     * This {@code index} is added in the vector if was not part of it.
     *
     * @param index index of the element to be replaced.
     * @param value replacement value for this element.
     */
    @Override
    public final void setElement (int index, double value) {
        ((RealNode) getCreateNode (index)).value = value;
    }

    /**
     * Sets every element present in this vector to the specified value.
     *
     * @param value replacement value.
     */
    @Override
    public final void setAllElements (double value) {
        // Only stored entries are overwritten. Absent indexes stay absent and still read as zero.
        setAllElements ((RealNode) origin.right, value);
    }

    /** Internal method setting elements. */
    private void setAllElements (RealNode n, double value) {
        if (n != null) {
            setAllElements ((RealNode) n.left, value);
            n.value = value;
            setAllElements ((RealNode) n.right, value);
        }
    }

    /**
     * Increases the vector element at {@code index} by specified value. 
     * This element is added in the vector if was not part of it.
     *
     * @param index index of the element to be increased.
     * @param value value added to the specified {@code index} element.
     */
    @Override
    public final void addElement (int index, double value) {
        ((RealNode) getCreateNode (index)).value += value;
    }

    /**
     * Sums vector with values.
     * This method is equivalent to {@link #setElements} except that the sum is performed
     * instead of the assignment.
     *
     * @param indexes Array of row indexes.
     * @param values  The values to be added.
     * @param from    Starting position to be read in values (inclusive).
     * @param to      Ending position to be read in values (exclusive).
     *
     * @throws NullPointerException If either array is null.
     * @throws ArrayIndexOutOfBoundsException,
     */
    @Override
    public final void addElements (int[] indexes, double[] values, int from, int to) {
        // A repeated index accumulates. New nodes start at 0.0.
        for (int i = from; i < to; ++i) {
            ((RealNode) getCreateNode (indexes [i])).value += values [i];
        }
    }

    /**
     * Adds the specified vector coefficients to the specified target.
     *
     * @param target  the target for the resulting vector.
     *
     * @throws NullPointerException if {@code target} is null 
     */
    @Override 
    public final void addTo (RealVectorAssembly target)  {
        addTo ((RealNode) origin.right, target);
    }

    /** Internal implementation. */
    private void addTo (RealNode n, RealVectorAssembly target)  {
        if (n != null) {
            addTo ((RealNode) n.left, target);
            // Values are added unscaled, in ascending index order.
            target.addElement (n.index, n.value);
            addTo ((RealNode) n.right, target);
        }
    }

    /**
     * Adds the specified vector coefficients to the specified target.
     *
     * @param factor  multiplication factor.
     * @param target     the target for the resulting vector.
     *
     * @throws NullPointerException if {@code target} is null 
     */
    @Override 
    public final void addTo (double factor, RealVectorAssembly target)  {
        addTo ((RealNode) origin.right, factor, target);
    }

    /** Internal implementation. */
    private void addTo (RealNode n, double factor, RealVectorAssembly target)  {
        if (n != null) {
            addTo ((RealNode) n.left, factor, target);
            // Each value is scaled by factor before it is added, in ascending index order.
            target.addElement (n.index, factor * n.value);
            addTo ((RealNode) n.right, factor, target);
        }
    }

    @Override 
    protected Node createNode (int index) {
        // The base constructor also calls this for the origin node, so it must not depend on
        // fields of this class.
        return new RealNode (index);
    }

    @Override 
    public ArraySparseRealVector toArraySparseVector () {
        final ArraySparseRealVector vector = 
            new ArraySparseRealVector (vectorId, size);
        // The copy keeps the same vector ID and receives every entry in ascending index order.
        addTo (vector);
        return vector;
    }

    /** Internal node with real value. */
    protected static class RealNode extends Node {

        /**
         * Starts at 0.0, which addElement relies on when the index is new.
         */
        protected double value;

        protected RealNode (int index) {
            super (index);
        }

        @Override 
        public String toString () {
            return "(" + index + ":" + value + ")";
        }
    }

    /** Simple test class. */
    static class TreeSparseRealVectorTest {

        public static void main (String[] args) {

            // Create a sample vector.
            TreeSparseRealVector vector = new TreeSparseRealVector (23);
            vector.addElement (4, 44.0);
            vector.addElement (1, 11.0);
            vector.addElement (8, 88.0);
            // Index 4 accumulates to 44044.0, so getSize() returns 5.
            vector.addElement (4, 44000.0);
            vector.addElement (0, 0.001);
            vector.addElement (9, 99000.0);
            int nnz = vector.getSize();
            int[] indexes = new int[nnz];
            double[] real = new double[nnz];
            vector.getAllElements(indexes, real, 0);

            // Prints out vector.
            System.out.println ("Number of coefficients: " + vector.getSize());
            System.out.println ("Coefficients: " + vector);
            System.out.println ("indexes: " + Arrays.toString (indexes));
            System.out.println ("values: " + Arrays.toString (real));
        }
    }
}
