package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.ComplexVectorAssembly;
import got.matrix.sparse.assembly.RealVectorAssembly;

import java.util.Arrays;

/**
 * Variable size sparse vector based on AVL tree indexing.
 */
public class TreeSparseComplexVector extends TreeSparseVector implements SparseComplexVector {

    /** 
     * Constructs an empty vector. 
     * The vector ID is set to -1.
     **/
    public TreeSparseComplexVector () {
        // A null ID is turned into -1 by the base constructor.
        this ((Integer) null);
    }

    /** 
     * Constructs an empty vector. 
     *
     * @param vectorId unique ID for this vector
     **/
    public TreeSparseComplexVector (Integer vectorId) {
        super (vectorId);
    }

    /**
     * Returns the vector element at {@code index}.
     * If no elements is set at {@code index}, returns 0.
     *
     * @param index   The index of element to be returned.
     * @param buffer  The array of size at least {@code 2 * offset + 2} to be filled.
     * @param offset  Starting element points to {@code buffer[2 * offset]}
     *
     * @throws ArrayIndexOutOfBoundsException
     * @throws NullPointerException If {@code buffer} is null.
     */
    @Override
    public final void getElement (int index, double[] buffer, int offset) {
        // Element k occupies buffer[2k] (real) and buffer[2k+1] (imaginary). For example, offset 3
        // writes slots 6 and 7.
        final ComplexNode n = (ComplexNode) getNode (index);
        if (n != null) {
            buffer[2 * offset] = n.real;
            buffer[2 * offset + 1] = n.imag;
        }
        else {
            // An absent index is written as 0 + 0i, so a stored zero and a missing entry read the
            // same.
            buffer[2 * offset] = 0.0;
            buffer[2 * offset + 1] = 0.0;
        }
    }

    /**
     * Returns vector elements flat.
     * Element rows are flat into the position of the index.
     *
     * @param indexes Array of row indexes.
     * @param buffer  The array to be filled.
     * @param from    Starting element array location (inclusive).
     * @param to      Ending element array location (exclusive).
     *
     * @throws NullPointerException If either array is null.
     * @throws ArrayIndexOutOfBoundsException
     */
    @Override
    public final void getElements (int[] indexes, double[] buffer, int from, int to) {
        for (int i = from; i < to; ++i) {
            // Passing i as the offset keeps indexes[i] aligned with its pair at 2i and 2i+1. The
            // buffer needs at least 2 * to doubles.
            getElement (indexes[i], buffer, i);
        }
    }

    /**
     * Fills the supplied vector with every element contained in this vector.
     *
     * @param resultIndexes Supplied buffer: array of all vector element row index.
     * @param resultBuffer  Supplied buffer: array of all vector element values, 2 values per row index: {@code real, imag}.
     * @param offset        Place at which vector indexes write starts in this map.
     * @return  the number of values stored into the map starting at {@code offset}.
     *
     * @throws NullPointerException If either results are not provided (null).
     * @throws ArrayIndexOutOfBoundsException
     */
    @Override
    public final int getAllElements (int[] resultIndexes, double[] resultBuffer, int offset) {
        // A one-slot array lets the recursion advance a shared write position. resultIndexes needs
        // offset + getSize() slots and resultBuffer twice that.
        final int[] count = {offset};
        getAllElements ((ComplexNode) origin.right, resultIndexes, resultBuffer, count);
        // The count written always equals getSize(), which is 0 for an empty vector.
        return count[0] - offset;
    }

    /** Internal method collecting elements and filling map. */
    private void getAllElements (ComplexNode n, int[] indexes, double[] buffer, int[] offset) {
        if (n != null) {
            // The in-order walk (left, node, right) emits entries in ascending index order.
            getAllElements ((ComplexNode) n.left, indexes, buffer, offset);
            indexes[offset[0]] = n.index;
            buffer[2 * offset[0]] = n.real;
            buffer[2 * offset[0] + 1] = n.imag;
            ++offset[0];
            getAllElements ((ComplexNode) n.right, indexes, buffer, offset);
        }
    }

    /**
     * Sets the vector element at {@code index} to the specified value.
     * This {@code index} is added in the vector if was not part of it.
     *
     * @param index index of the element to be replaced.
     * @param real real part of this element.
     * @param imag imaginary part of this element.
     */
    @Override
    public final void setElement (int index, double real, double imag) {
        // getCreateNode inserts a missing index with both parts at 0.0 before they are overwritten
        // here.
        final ComplexNode n = (ComplexNode) getCreateNode (index);
        n.real = real;
        n.imag = imag;
    }

    /**
     * Sets every element present in this vector to the specified value.
     *
     * @param real replacement value.
     * @param imag replacement value.
     */
    @Override
    public final void setAllElements (double real, double imag) {
        // Only stored entries change. Absent indexes stay absent and still read as zero, and an
        // empty vector is left untouched.
        setAllElements ((ComplexNode) origin.right, real, imag);
    }

    /** Internal method setting elements. */
    private void setAllElements (ComplexNode n, double real, double imag) {
        if (n != null) {
            setAllElements ((ComplexNode) n.left, real, imag);
            n.real = real;
            n.imag = imag;
            setAllElements ((ComplexNode) n.right, real, imag);
        }
    }

    /**
     * Increases the vector element at {@code index} by specified value. 
     * This element is added in the vector if was not part of it.
     *
     * @param index index of the element to be increased.
     * @param real  real part of the added value.
     * @param imag  imaginary part of the added value.
     */
    @Override
    public final void addElement (int index, double real, double imag) {
        // A new node starts at 0.0, so adding to an absent index has the same effect as setting
        // it.
        final ComplexNode n = (ComplexNode) getCreateNode (index);
        n.real += real;
        n.imag += imag;
    }

    /**
     * Sums vector with values.
     * This method is equivalent to {@link #setElements} except that the sum is performed
     * instead of the assignment.
     *
     * @param indexes Array of row indexes.
     * @param buffer  The array of values to be added.
     * @param from    Starting position to be read in buffer (inclusive).
     * @param to      Ending position to be read in buffer (exclusive).
     *
     * @throws NullPointerException If either array is null.
     * @throws ArrayIndexOutOfBoundsException,
     */
    @Override
    public final void addElements (int[] indexes, double[] buffer, int from, int to) {
        for (int i = from; i < to; ++i) {
            // indexes[i] pairs with buffer[2i] and buffer[2i+1]. A repeated index accumulates
            // every contribution.
            final ComplexNode n = (ComplexNode) getCreateNode (indexes[i]);
            n.real += buffer[2 * i];
            n.imag += buffer[2 * i + 1];
        }
    }

    /**
     * Adds the specified vector coefficients to the specified target.
     *
     * @param factorReal  multiplication factor real part.
     * @param factorImag  multiplication factor imaginary part.
     * @param target  the target for the resulting vector.
     *
     * @throws NullPointerException if {@code target} is null 
     */
    @Override 
    public final void addTo (double factorReal, double factorImag, RealVectorAssembly target)  {
        addTo ((ComplexNode) origin.right, factorReal, factorImag, target);
    }

    /** Internal implementation. */
    private void addTo (ComplexNode n, double factorReal, double factorImag, RealVectorAssembly target)  {
        if (n != null) {
            addTo ((ComplexNode) n.left, factorReal, factorImag, target);
            // This is the real part of (factorReal + i factorImag) * (real + i imag); the
            // imaginary part is dropped. Factor (0, 1) times value (2, 3) adds -3.
            final double real = factorReal * n.real - factorImag * n.imag;
            target.addElement (n.index, real);
            addTo ((ComplexNode) n.right, factorReal, factorImag, target);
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
    public final void addTo (ComplexVectorAssembly target)  {
        addTo ((ComplexNode) origin.right, target);
    }

    /** Internal implementation. */
    private void addTo (ComplexNode n, ComplexVectorAssembly target)  {
        if (n != null) {
            addTo ((ComplexNode) n.left, target);
            // Values are added unscaled, in ascending index order.
            target.addElement (n.index, n.real, n.imag);
            addTo ((ComplexNode) n.right, target);
        }
    }

    /**
     * Adds the specified vector coefficients to the specified target.
     *
     * @param factorReal  multiplication factor real part.
     * @param factorImag  multiplication factor imaginary part.
     * @param target  the target for the resulting vector.
     *
     * @throws NullPointerException if {@code target} is null 
     */
    @Override 
    public final void addTo (double factorReal, double factorImag, ComplexVectorAssembly target)  {
        addTo ((ComplexNode) origin.right, factorReal, factorImag, target);
    }

    /** Internal implementation. */
    private void addTo (ComplexNode n, double factorReal, double factorImag, ComplexVectorAssembly target)  {
        if (n != null) {
            addTo ((ComplexNode) n.left, factorReal, factorImag, target);
            // This is the full complex product. Factor (0, 1) times value (2, 3) adds (-3, 2).
            final double real = factorReal * n.real - factorImag * n.imag;
            final double imag = factorReal * n.imag + factorImag * n.real;
            target.addElement (n.index, real, imag);
            addTo ((ComplexNode) n.right, factorReal, factorImag, target);
        }
    }

    @Override 
    protected Node createNode (int index) {
        // The base constructor also calls this for the origin node. It must not read fields of
        // this class, because they are not yet initialized at that point.
        return new ComplexNode (index);
    }

    @Override 
    public ArraySparseComplexVector toArraySparseVector () {
        final ArraySparseComplexVector vector = 
            new ArraySparseComplexVector (vectorId, size);
        // The copy keeps the same vector ID and receives every entry in ascending index order.
        addTo (vector);
        return vector;
    }

    /** Internal node with complex value. */
    protected static class ComplexNode extends Node {

        /**
         * Both parts start at 0.0, which addElement relies on for a new index.
         */
        protected double real, imag;

        protected ComplexNode (int index) {
            super (index);
        }

        @Override 
        public String toString () {
            return "(" + index + ":" + real + "," + imag + ")";
        }
    }

    /** Simple test class. */
    static class TreeSparseComplexVectorTest {

        public static void main (String[] args) {

            // Create a sample vector.
            TreeSparseComplexVector vector = new TreeSparseComplexVector (23);
            vector.addElement (4, 44.0, -44.0);
            vector.addElement (1, 11.0, -11.0);
            vector.addElement (8, 88.0, -88.0);
            // Index 4 is added twice and accumulates to (44044.0, -44044.0), so getSize() returns
            // 5, not 6.
            vector.addElement (4, 44000.0, -44000.0);
            vector.addElement (0, 0.001, -0.001);
            vector.addElement (9, 99000.0, -99000.0);
            int nnz = vector.getSize();
            int[] indexes = new int[nnz];
            // Two doubles per entry, real and imaginary interleaved.
            double[] real = new double[nnz * 2];
            vector.getAllElements(indexes, real, 0);

            // Prints out vector.
            System.out.println ("Number of coefficients: " + vector.getSize());
            System.out.println ("Coefficients: " + vector);
            System.out.println ("indexes: " + Arrays.toString (indexes));
            System.out.println ("reals: " + Arrays.toString (real));
        }
    }
}
