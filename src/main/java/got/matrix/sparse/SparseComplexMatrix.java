package got.matrix.sparse;

import got.matrix.sparse.assembly.ComplexMatrixAssembly;
import got.matrix.sparse.assembly.RealMatrixAssembly;

/**
 * Interface of sparse matrix that holds complex elements. It extends common <code>SparseMatrix</code>
 * interface by complex value set and add operations and other methods for transformations matrices.
 */
public interface SparseComplexMatrix extends SparseMatrix, ComplexMatrixAssembly {
    /**
     * Sets given complex element with specified real and imaginary values, in specified row.
     * 
     * @param rowIndex The row index (positive or zero).
     * @param columnIndex The column index (positive or zero).
     * @param realValue The real value of set element.
     * @param imaginaryValue The imaginary value of set element.
     */
    void setElement(int rowIndex, int columnIndex, double realValue, double imaginaryValue);

    /**
     * Sets all elements of the matrix with given real and imaginary values.
     * 
     * @param realValue The real value of matrix elements.
     * @param imaginaryValue The imaginary value of matrix elements.
     */
    void setAllElements(double realValue, double imaginaryValue);

    /**
     * Adds all complex elements of this matrix, multiplied by the specified complex factor, to the given real matrix
     * assembly (assembly must implement the {@link RealMatrixAssembly} interface). The input real matrix assembly
     * should have the same or bigger size (number of rows and columns) than this matrix. This method does not replace
     * any values in the given real assembly.
     * 
     * @param factorX The real value of factor to multiply.
     * @param factorY The imaginary value of factor to multiply.
     * @param assembly The input real matrix assembly.
     */
    void addTo(double factorX, double factorY, RealMatrixAssembly assembly);

    /**
     * Adds all complex elements of this matrix to the given complex matrix assembly. The input complex matrix
     * assembly should have the same or bigger size (number of rows and columns) than this matrix. This method does not
     * replace any values in the given complex assembly.
     * 
     * @param assembly The input complex matrix assembly.
     */
    void addTo(ComplexMatrixAssembly assembly);

    /**
     * Adds (multiplies and adds) all complex elements of this matrix, after multiplying them by the specified complex
     * factor, to the given complex matrix assembly. The input complex matrix assembly should have the same or bigger
     * size (number of rows and columns) than this matrix. This method does not replace any values in the given complex
     * assembly.
     * 
     * @param factorX The real value of factor to multiply.
     * @param factorY The imaginary value of factor to multiply.
     * @param assembly The input complex matrix assembly.
     */
    void addTo(double factorX, double factorY, ComplexMatrixAssembly assembly);
}
