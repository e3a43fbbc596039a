package got.matrix.sparse;

import got.matrix.sparse.assembly.RealMatrixAssembly;

/**
 * Interface of sparse matrix that holds real elements. It extends common <code>SparseMatrix</code>
 * interface by real element set and add operations and other methods for transformations of matrices.
 */
public interface SparseRealMatrix extends SparseMatrix, RealMatrixAssembly {
    /**
     * Sets given element with specified value, in specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param value The value of set element.
     */
    void setElement(int rowIndex, int columnIndex, double value);
    
    /**
     * Sets all elements of the matrix with given value.
     * 
     * @param value The value of matrix elements.
     */
    void setAllElements(double value);

    /**
     * Adds all real elements of this matrix to the real matrix assembly (assembly must implement the
     * {@link RealMatrixAssembly} interface). The input assembly should have the same or bigger size (number of rows
     * and columns) than this matrix. This method does not replace any values in the given assembly.
     * 
     * @param assembly The input assembly with defined size.
     */
    void addTo(RealMatrixAssembly assembly);

    /**
     * Adds (multiplies and adds) all real elements of this matrix, after multiplying their values by the specified
     * factor to the given real matrix assembly (assembly must implement the {@link RealMatrixAssembly} interface). The
     * input assembly should have the same or bigger size (number of rows and columns) than this matrix. This method
     * does not replace any values in the given assembly.
     * 
     * @param factor The factor to multiply.
     * @param assembly The input assembly with defined size.
     */
    void addTo(double factor, RealMatrixAssembly assembly);
}
