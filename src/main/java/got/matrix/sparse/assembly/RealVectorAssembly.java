/*
 * Declares reading real vector entries by index and adding values to them, either singly or over a
 * start-to-end range.
 */
package got.matrix.sparse.assembly;

public interface RealVectorAssembly extends VectorAssembly
{
	public double getElement(final int index);

	public void getElements(final int[] indexes, final double[] values, final int start, final int end);

	public void addElement(final int element, final double value);

	public void addElements(final int[] elements, final double[] values, final int start, final int end);
}
