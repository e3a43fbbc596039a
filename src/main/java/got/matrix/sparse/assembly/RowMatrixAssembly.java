package got.matrix.sparse.assembly;

/**
 * Row-oriented matrix in which each row is exposed as its own vector.
 */
public interface RowMatrixAssembly extends MatrixAssembly
{
	/**
	 * Gets a vector that corresponds to the specified row of this matrix.
	 * 
	 * @param row
	 *          Row from which to retrieve data.
	 * @return Vector that represents row.
	 */
	public VectorAssembly getRow(final int row);
}
