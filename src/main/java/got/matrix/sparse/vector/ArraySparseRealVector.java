/*
 * Stores a sparse real vector as a sorted index array with a parallel value array that holds one
 * double per entry at the same position. The base class locates entries by binary search and calls
 * the overridden allocate and insert hooks, which keep both arrays the same length and order.
 * Missing indexes read as 0, and set or add creates them first.
 */
package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.RealVectorAssembly;

import java.util.Arrays;

/**
 * Implementación de un vector disperso de valores reales que almacena los índices en un arreglo.
 */
public class ArraySparseRealVector extends ArraySparseVector implements SparseRealVector
{
	/**
	 * Valor de cada índice.
	 */
	protected double[] values;

	public ArraySparseRealVector()
	{
		this((Integer) null);
	}

	public ArraySparseRealVector(final Integer vectorId)
	{
		this(vectorId, null);
	}

	public ArraySparseRealVector(final Integer vectorId, final Integer initialCapacity)
	{
		super(vectorId, initialCapacity);
		values = new double[capacity];
	}

	/**
	 * Runs after ensureCapacity has raised capacity, and copies only the first size entries of
	 * each array.
	 */
	@Override
	protected void allocate()
	{
		final int[] newIndexes = new int[capacity];
		final double[] newValues = new double[capacity];

		System.arraycopy(indexes, 0, newIndexes, 0, size);
		System.arraycopy(values, 0, newValues, 0, size);

		indexes = newIndexes;
		values = newValues;
	}

	@Override
	public final double getElement(final int index)
	{
		final int pos = getPosition(index);

		return pos >= 0 ? values[pos] : 0;
	}

	@Override
	public final void getElements(final int[] indexes, final double[] output, final int start, final int end)
	{
		// output[i] pairs with indexes[i], so the results land at the same positions, start to
		// end-1.
		for (int i = start; i < end; i++)
			output[i] = getElement(indexes[i]);
	}

	@Override
	public final int getAllElements(final int[] outIndexes, final double[] outValues, final int offset)
	{
		System.arraycopy(indexes, 0, outIndexes, offset, size);
		System.arraycopy(values, 0, outValues, offset, size);

		return size;
	}

	@Override
	public final void setElement(final int index, final double value)
	{
		final int idx = getCreatePosition(index);
		values[idx] = value;
	}

	@Override
	public final void setAllElements(final double value)
	{
		// Fills only the stored entries and adds no new index.
		Arrays.fill(values, 0, size, value);
	}

	@Override
	public final void addElement(final int index, final double value)
	{
		final int idx = getCreatePosition(index);
		values[idx] += value;
	}

	@Override
	public final void addElements(final int[] elements, final double[] values, final int start, final int end)
	{
		// Duplicate indexes in elements add up into one entry. The early ensureCapacity covers
		// only end - start slots.
		ensureCapacity(end - start);

		for (int i = start; i < end; i++)
		{
			final int idx = getCreatePosition(elements[i]);
			this.values[idx] += values[i];
		}
	}

	@Override
	protected void insert(final int pos, final int index)
	{
		System.arraycopy(indexes, pos, indexes, pos + 1, size - pos);
		System.arraycopy(values, pos, values, pos + 1, size - pos);

		indexes[pos] = index;
		// Zeroing is needed because clear only resets size and leaves old values behind, so += on
		// a new entry starts from zero.
		values[pos] = 0;
	}

	@Override
	public final void addTo(final RealVectorAssembly assembly)
	{
		// The assembly receives this vector's own arrays with the range 0 to size, so entries past
		// size are ignored.
		assembly.addElements(indexes, values, 0, size);
	}

	@Override
	public final void addTo(final double factor, final RealVectorAssembly assembly)
	{
		// Each value is scaled before it is added: factor 2 applied to value 11 adds 22.
		for (int i = 0; i < size; i++)
			assembly.addElement(indexes[i], factor * values[i]);
	}

	/**
	 * Obtiene un vector comprimido equivalente.
	 * 
	 * @return {@link TreeSparseRealVector} con los mismos valores y posiciones.
	 */
	@Override
	public TreeSparseRealVector toTreeSparseVector()
	{
		final TreeSparseRealVector vect = new TreeSparseRealVector(vectorId);
		addTo(vect);

		return vect;
	}

	@Override
	public void trimToSize()
	{
		if (capacity > size)
		{
			capacity = size;
			indexes = Arrays.copyOf(indexes, capacity);
			values = Arrays.copyOf(values, capacity);
		}
	}

	@Override
	public void clear()
	{
		size = 0;
	}

	@Override
	protected void toString(final int index, final StringBuilder builder)
	{
		builder.append("(");
		builder.append(indexes[index]);
		builder.append(":");
		builder.append(values[index]);
		builder.append(")");
	}

	static
	class ArraySparseRealVectorTest
	{
		public static void main(final String[] args)
		{
			// Starting from capacity 0, the capacity grows to 1, 2, 4 and then 7. The program
			// prints indexes [0, 1, 4, 8, 9] and values [0.001, 11.0, 44044.0, 88.0, 99000.0].
			final ArraySparseRealVector instanceTest = new ArraySparseRealVector(23, 0);
			instanceTest.addElement(4, 44);
			instanceTest.addElement(1, 11);
			instanceTest.addElement(8, 88);
			instanceTest.addElement(4, 44000);
			instanceTest.addElement(0, 0.001);
			instanceTest.addElement(9, 99000);

			final int size = instanceTest.getSize();
			final int[] indexes = new int[size];
			final double[] values = new double[size];
			instanceTest.getAllElements(indexes, values, 0);
			System.out.println("Number of coefficients: " + instanceTest.getSize());
			System.out.println("Coefficients: " + instanceTest);
			System.out.println("indexes: " + Arrays.toString(indexes));
			System.out.println("values: " + Arrays.toString(values));
		}
	}
}
