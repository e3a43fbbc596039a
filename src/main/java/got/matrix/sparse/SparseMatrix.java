package got.matrix.sparse;

import got.matrix.sparse.assembly.TopologicalMatrixAssembly;

/**
 * Interface of sparse matrix. It extends {@link TopologicalMatrixAssembly} interface by methods for
 * transformations matrices.
 */
public interface SparseMatrix extends TopologicalMatrixAssembly {
    /**
     * Adds indexes of elements of this matrix to the specified topological matrix assembly (assembly must implement
     * the {@link TopologicalMatrixAssembly} interface). The input assembly should have the same or bigger size
     * (number of rows and columns) than this matrix. This method does not replace any values in the given assembly,
     * but adds new indexes to it.
     * 
     * @param assembly The input assembly with defined size.
     */
    void addToIndexes(TopologicalMatrixAssembly assembly);

    /**
     * Gets transpose of this matrix.
     * 
     * @return The transpose of this matrix.
     */
    SparseMatrix transpose();

    /**
     * Clears this matrix, removing all its elements.
     */
    void clear();
}
