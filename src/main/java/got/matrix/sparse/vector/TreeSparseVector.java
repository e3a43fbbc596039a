package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.TopologicalVectorAssembly;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Variable size sparse real or complex vector based on AVL tree indexing.
 */
public class TreeSparseVector implements SparseVector, TopologicalVectorAssembly {

    /** Maximum height of this tree. */
    protected static final int MAX_HEIGHT = 34;

    /** Vector unique ID. */
    protected int vectorId;

    /** Current size for this vector. */
    protected int size = 0;

    /** Tree origin, index is {@code Integer.MIN_VALUE} (ignored). */
    protected final Node origin;

    /** Path for updating mechanism. */
    protected final Node[] path;

    /** 
     * Constructs an empty vector. 
     * The vector ID is set to -1.
     **/
    public TreeSparseVector () {
        this ((Integer) null);
    }

    /** 
     * Constructs an empty vector. 
     *
     * @param vectorId unique ID for this vector
     **/
    public TreeSparseVector (Integer vectorId) {
        // A null ID is stored as -1.
        this.vectorId = (vectorId != null) ? vectorId : -1;
        // createNode is overridable, so the origin gets the subclass node type. The override runs
        // before subclass fields are initialized. Because the origin's index is Integer.MIN_VALUE,
        // no index compares below it, and the first node is always hung on origin.right.
        this.origin = createNode (Integer.MIN_VALUE);
        this.path = new Node [MAX_HEIGHT];
        // Slot 0 is always the origin, the parent of the real root. This lets a rotation at the
        // root relink through it.
        this.path [0] = origin;
    }

    /**
     * Guarantees that this vector can hold the specified number of coefficients 
     * without the underlying storage being automatically increased.
     * This method is especially useful if the vector content size is roughly known 
     * prior to filling the vector as it may avoid allocations.
     * However it is ignore by most implementations providing variable size storage.
     *
     * @param capacity the minimum capacity for buffer underlying the vector.
     */
    @Override 
    public final void ensureCapacity (int capacity) {}

    /**
     * Returns a unique vector identifier. 
     * 
     * @return engine system unique identifier for this vector.
     */
    @Override 
    public final int getVectorId () {
        return vectorId;
    }

    /**
     * Allows derived or containing class to overwrite vector ID
     *
     * @param vectorId unique ID for this vector
     */
    @Override
    public void setVectorId (int vectorId) {
        this.vectorId = vectorId;
    }

    /**
     * The number of indexes in this vector.
     * 
     * @return this vector number of indexes.
     */
    @Override 
    public final int getSize () {
        return size;
    }

    /**
     * Get smallest (first) index in this vector.
     *
     * @return  Smallest index used.
     *
     * @throws NoSuchElementException if this vector is empty
     */
    @Override 
    public final int getFirstIndex () {
        // The leftmost node holds the smallest index. If nothing is visited, index stays at the
        // sentinel and the vector is empty.
        Node n = origin.right;
        int index = Integer.MIN_VALUE;
        while (n != null) {
            index = n.index;
            n = n.left;
        }
        if (index == Integer.MIN_VALUE) {
            throw new NoSuchElementException ("Vector is empty");
        }
        return index;
    }

    /**
     * Get largest (last) index in this vector.
     *
     * @return  Largest index used.
     *
     * @throws NoSuchElementException if this vector is empty
     */
    @Override 
    public final int getLastIndex () {
        // The rightmost node holds the largest index.
        Node n = origin.right;
        int index = Integer.MIN_VALUE;
        while (n != null) {
            index = n.index;
            n = n.right;
        }
        if (index == Integer.MIN_VALUE) {
            throw new NoSuchElementException ("Vector is empty");
        }
        return index;
    }

    /**
     * Adds an index to this vector (if not already added).
     * Specified index is not incremented if already part of this vector.
     *
     * @param index the index to be shared across several buffers.
     */
    @Override 
    public final void addIndex (int index) {
        // An index already present leaves the tree and size unchanged.
        getCreateNode (index);
    }

    /**
     * Adds the non-zero elements indexes of the specified array to this vector.
     * This method does nothing if an index is already one of the vector indexes,
     * to increment elements re-use the {@link #addElements} methods.
     *
     * @param indexes Array of row indexes.
     * @param from    Starting position to be read in indexes (inclusive).
     * @param to      Ending position to be read in indexes (exclusive).
     *
     * @throws NullPointerException If either indexes is null.
     * @throws ArrayIndexOutOfBoundsException,
     */
	@Override 
    public final void addIndexes (int[] indexes, int from, int to) {
        for (int i=from; i < to; ++i) {
            // Duplicates, within the array or already present, leave the vector unchanged.
            addIndex (indexes[i]);
        }
    }

    /**
     * Fills the supplied array with every index contained in this vector.
     *
     * @param result Supplied array into which row indexes are placed.
     * @param offset Place at which indexes write starts in this map.
     * @return  the number of indexes stored into the map starting at {@code offset}.
     *
     * @throws NullPointerException If either result is not provided (null).
     * @throws ArrayIndexOutOfBoundsException
     */
	@Override 
    public final int getAllIndexes (int[] result, int offset) {
        // A one-slot array lets the recursion advance a shared write position. result needs offset
        // + getSize() slots.
        final int[] count = {offset};
        getAll (origin.right, result, count);
        return count[0] - offset;
    }

    private void getAll (Node n, int[] results, int[] count) {
        if (n != null) {
            // The in-order walk emits indexes in ascending order.
            getAll (n.left, results, count);
            results [count[0]] = n.index;
            ++count [0];
            getAll (n.right, results, count);
        }
    }

    /** Returns the node at the specified index. */
    protected final Node getNode (int index) {
        Node n = origin.right;
        while (n != null) {
            if (index == n.index) {
                return n; // Found.
            }
            // Smaller indexes lie to the left and larger ones to the right.
            n = (index < n.index) ? n.left: n.right;
        }
        return null; // Non-present.
    }

    /** 
     * Returns or creates the node at the specified index. 
     * This method add any non-present index to this vector.
     */
    protected final Node getCreateNode (int index) {
        // Slot 0 already holds the origin. Every node passed on the way down is recorded from slot
        // 1 on.
        int depth = 1;
        Node n = origin.right;
        while (n != null) {
            if (index == n.index) {
                return n; // Found.
            }
            // The path must hold the origin, every node passed and the new node within MAX_HEIGHT
            // slots. It is a per-instance field, so inserts into one vector must not overlap.
            path [depth++] = n;
            n = (index < n.index) ? n.left: n.right;
        }
        // size counts only newly inserted indexes.
        ++size;
        n = createNode (index); // Else adds to this vector.
        // The parent is the last recorded node, or the origin when the tree is empty.
        Node p = path [depth - 1]; // Parent.
        // With the origin as parent this test is never true, so the node goes to origin.right.
        if (index < p.index) {
            p.left = n;
        }
        else {
            p.right = n;
        }
        path [depth++] = n;
        // depth now counts the new node as well.
        balance (path, depth);
        return n;
    }

    /** Updates heights along the insertion path and rotates unbalanced nodes. */
    private void balance (Node[] path, int depth) {
        // This walks from the new node up to the root and stops before the origin in slot 0.
        // Heights are refreshed bottom-up, so each node sees its children's current heights.
        while (depth-- > 1) {
            final Node a = path [depth];
            final int bal = a.updateHeight ();
            // Balance is left height minus right height. Outside [-1, 1] the heavy side is the one
            // the insertion descended into, so b and c are the next two path nodes. c exists
            // because such an imbalance needs two levels below a.
            if (bal > 1 || bal < -1) {
                Node p = path [depth - 1];
                Node b = path [depth + 1];
                Node c = path [depth + 2];
                boolean b_a_c = false;
                if (bal > 1) {
                    // In the left-right case, c is first rotated above b, which turns it into a
                    // left-left case. Then a is rotated right under p.
                    if (b.right == c) {
                        b_a_c = true;
                        rotateLeft (a, b);
                    }
                    rotateRight (p, a);
                }
                else {
                    // In the right-left case, c is first rotated above b. Then a is rotated left
                    // under p.
                    if (b.left == c) {
                        b_a_c = true;
                        rotateRight (a, b);
                    }
                    rotateLeft (p, a);
                }
                // After a double rotation, c is the subtree root over b and a. After a single
                // rotation, b is the root over a. The path is rewritten to that shape so the
                // children's heights are updated before the new root's.
                if (b_a_c) {
                    path [depth + 2] = b;
                    path [depth + 2].updateHeight ();
                    // c is now the subtree root.
                    b = c;
                }
                path [depth + 1] = a;
                path [depth + 1].updateHeight ();
                path [depth] = b;
                path [depth].updateHeight ();
            }
        }
    }

    /**
     * Lifts b's right child into b's place under parent a, so b.right must be non-null. When a is
     * the origin its left is null, and the new root lands on origin.right.
     */
    private void rotateLeft (Node a, Node b) {
        Node t = b.right;
        b.right = t.left;
        t.left = b;
        if (a.left == b) {
            a.left = t;
        }
        else {
            a.right = t;
        }
    }

    /**
     * Lifts b's left child into b's place under parent a, so b.left must be non-null.
     */
    private void rotateRight (Node a, Node b) {
        Node t = b.left;
        b.left = t.right;
        t.right = b;
        if (a.left == b) {
            a.left = t;
        }
        else {
            a.right = t;
        }
    }

    /** 
     * Adds this non-zero indexes to the specified vector.
     * The indexes of this vector are added to the specified vector. No value is incremented.
     *
     * @param target  the target for the resulting vector.
     *
     * @throws NullPointerException if {@code target} is null 
     */
    @Override 
    public final void addToIndexes (TopologicalVectorAssembly target)  {
        // Indexes are passed on in ascending order.
        addToIndexes (origin.right, target);
    }

    /** Internal method adding indexes to the specified target. */
    private void addToIndexes (Node n, TopologicalVectorAssembly target)  {
        if (n != null) {
            addToIndexes (n.left, target);
            target.addIndex (n.index);
            addToIndexes (n.right, target);
        }
    }

    /**
     * Returns a random access vector containing this vector coefficients. 
     * 
     * @return a vector of similar type and same content but allowing random access (vector elements
     *         accessible by index and varying complexity). 
     */
    public ArraySparseVector toArraySparseVector () {
        // Only indexes are copied, under the same vector ID.
        final ArraySparseVector vector = new ArraySparseVector (vectorId, size);
        addToIndexes (vector);
        return vector;
    }

	/**
	 * Trims this vector capacity to be the vector's current size. 
     * This method has no effect on this vector (no storage).
	 */
	@Override 
    public final void trimToSize () {}

    /** 
     * Resets this (sparse) vector to the zero vector.
     */
    @Override 
    public void clear () {
        // Dropping the root detaches every node. The origin stays, so the vector can be refilled.
        this.origin.right = null;
        this.size = 0;
    }

    /**
     * Returns a textual representation of this vector.
     * This representation is very expensive don't use unless for debugging purposes.
     *
     * @return this vector as string.
     */
    @Override 
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append ("[");
        toString (origin.right, sb);
        sb.append ("]");
        return sb.toString();
    }

    /** Internal implementation. */
    private void toString (Node n, StringBuilder sb) {
        if (n != null) {
            toString (n.left, sb);
            // Before the first node sb holds only "[" (length 1), and every node's text is at
            // least three characters long. So the separator is written before every node except
            // the first.
            if (sb.length() > 2) {
                sb.append (", ");
            }
            sb.append (n);
            toString (n.right, sb);
        }
    }

    /** Returns the simple node implementation, specialized class can replace. */
    protected Node createNode (int index) {
        // This is also called for the origin node in the constructor.
        return new Node (index); 
    }

    /** Internal node class. */
    protected static class Node {

        protected final int index;
        private int height = 0;
        protected Node left = null;
        protected Node right = null;

        protected Node (int index) {
            this.index = index;
        }

        /** Recomputes this node height and returns its balance (left minus right height). */
        private int updateHeight () {
            // A missing child counts as -1, so a leaf has height 0. A node with only a leaf on its
            // left gets height 1 and balance 1.
            int l = (left != null) ? left.height: -1;
            int r = (right != null) ? right.height: -1;
            this.height = Math.max (l, r) + 1;
            return l - r;
        }

        @Override 
        public String toString () {
            return "(" + index + ")";
        }
    }

    /** Simple test class. */
    static class TreeSparseVectorTest {

        public static void main (String[] args) {

            // Create a sample vector.
            TreeSparseVector vector = new TreeSparseVector (23);
            vector.addIndex (4);
            vector.addIndex (1);
            vector.addIndex (8);
            // The duplicate index 4 is ignored, leaving 5 indexes.
            vector.addIndex (4);
            vector.addIndex (0);
            vector.addIndex (9);
            int[] indexes = new int [vector.getSize()];
            vector.getAllIndexes(indexes, 0);

            // Prints out vector.
            System.out.println ("Number of coefficients: " + vector.getSize());
            System.out.println ("Coefficients: " + vector);
            System.out.println ("indexes: " + Arrays.toString (indexes));
            // With indexes 0, 1, 4, 8 and 9, this prints 0, and the next line prints 9.
            System.out.println ("First: " + vector.getFirstIndex());
            System.out.println ("Last: " + vector.getLastIndex());
        }
    }
}
