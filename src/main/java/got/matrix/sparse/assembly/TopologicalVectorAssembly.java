/*
 * Declares recording which indexes a vector holds, with no values.
 */
package got.matrix.sparse.assembly;

public interface TopologicalVectorAssembly extends VectorAssembly
{
	public void addIndex(final int index);

	public void addIndexes(final int[] indexes, final int start, final int end);
}
