package got.matrix.sparse.assembly;

/**
 * Common base of the matrix assembly interfaces. It only reports dimensions.
 */
public interface MatrixAssembly
{
	/**
	 * Gets the number of rows of this matrix.
	 * 
	 * @return Number of rows of this matrix.
	 */
	public abstract int getRowCount();

	/**
	 * Gets the number of columns of this matrix.
	 * 
	 * @return Number of columns of this matrix.
	 */
	public abstract int getColumnCount();
}
