package got.matrix;

/**
 * Class for storing a single nonzero element of a sparse matrix row
 */
class MatSparseElement {
    /**
     * Nodes chain through next; column is the position within its row.
     */
    public int column;
    public double value;
    MatSparseElement next;
}
