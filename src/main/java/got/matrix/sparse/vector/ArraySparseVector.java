package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.TopologicalVectorAssembly;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Implementación de un vector disperso que almacena los índices en un arreglo.
 */
public class ArraySparseVector implements SparseVector
{
	/**
	 * Maximum number of indexes for which this type of vector is recommended over {@link TreeSparseVector}.
	 */
	public static final int RECOMMENDED_MAX_SIZE = 300;

	/**
	 * Identificador de vector utilizado para hacer referencia al mantener varios vectores en una misma estructura de matriz. Una matriz siempre los tendrá numerados de 0 a
	 * tamaño de matriz.
	 */
	protected int vectorId;

	/**
	 * Tamaño del vector (número de elementos).
	 */
	protected int size;

	/**
	 * Número de elementos máximo que se puede contener por vector sin redimensionarlo.
	 */
	protected int capacity;

	/**
	 * Índices distintos del vector (sin duplicados).
	 */
	protected int[] indexes;

	public ArraySparseVector()
	{
		this((Integer) null);
	}

	public ArraySparseVector(final Integer vectorId)
	{
		this(vectorId, null);
	}

	/**
	 * Representa un vector disperso que almacena en un arreglo dinámico los índices.
	 * 
	 * @param vectorId
	 *          Identificador de vector utilizado para hacer referencia al mantener varios vectores en una misma estructura de matriz. Una matriz siempre los tendrá numerados de
	 *          0 a tamaño de matriz.
	 * @param initialCapacity
	 *          Número de índices inicialmente soportados por el vector.
	 */
	public ArraySparseVector(final Integer vectorId, final Integer initialCapacity)
	{
		// A null id becomes -1. A null or negative capacity becomes 10.
		this.vectorId = vectorId != null ? vectorId : -1;
		this.capacity = initialCapacity != null && initialCapacity >= 0 ? initialCapacity : 10;
		indexes = new int[capacity];
	}

	@Override
	public final void ensureCapacity(final int capacity)
	{
		// Only grows, never shrinks. Growth is at least 1.5x plus 1: a capacity of 10 asked for 11
		// becomes 16, and asked for 20 becomes 20.
		if (capacity > this.capacity)
		{
			int newCapacity = this.capacity * 3 / 2 + 1;

			if (newCapacity < capacity)
				newCapacity = capacity;

			this.capacity = newCapacity;
			// allocate runs after capacity is updated, so subclasses size their arrays from the
			// new value.
			allocate();
		}
	}

	/**
	 * Allocates a new array in the typed vectors with the capacity {@link #capacity} and with the current size {@link #size}.
	 */
	protected void allocate()
	{
		// Subclasses override this to also grow their value arrays.
		final int[] newIndexes = new int[capacity];

		System.arraycopy(indexes, 0, newIndexes, 0, size);

		indexes = newIndexes;
	}

	@Override
	public final int getVectorId()
	{
		return vectorId;
	}

	@Override
	public void setVectorId(final int vectorId)
	{
		this.vectorId = vectorId;
	}

	@Override
	public final int getSize()
	{
		return size;
	}

	@Override
	public final int getFirstIndex()
	{
		// An empty vector throws NoSuchElementException instead of returning a placeholder.
		if (size <= 0)
			throw new NoSuchElementException("Vector is empty");

		// Indexes are kept sorted, so position 0 holds the smallest.
		return indexes[0];
	}

	@Override
	public final int getLastIndex()
	{
		if (size <= 0)
			throw new NoSuchElementException("Vector is empty");

		return indexes[size - 1];
	}

	@Override
	public final int getAllIndexes(final int[] outIndexes, final int offset)
	{
		// outIndexes needs room for offset + size ints.
		System.arraycopy(indexes, 0, outIndexes, offset, size);

		return size;
	}

	@Override
	public final void addIndex(final int index)
	{
		// Duplicates are ignored: an existing index is found, and nothing is inserted.
		getCreatePosition(index);
	}

	@Override
	public final void addIndexes(final int[] indexes, final int start, final int end)
	{
		for (int i = start; i < end; i++)
			addIndex(indexes[i]);
	}

	/**
	 * Returns the storage position of index, inserting it in sorted order when absent. For
	 * example, with [1, 4, 8] and index 5, binarySearch gives -3, so pos = 2 and the array becomes
	 * [1, 4, 5, 8].
	 */
	protected final int getCreatePosition(final int index)
	{
		int pos = getPosition(index);

		if (pos < 0)
		{
			pos = -pos - 1;

			// Must grow before insert shifts the tail up by one slot.
			ensureCapacity(size + 1);
			insert(pos, index);

			size++;
		}

		return pos;
	}

	protected final int getPosition(final int index)
	{
		// Searches only the first size slots, because slots past size hold stale data after clear.
		// Relies on sorted, duplicate-free indexes.
		return Arrays.binarySearch(indexes, 0, size, index);
	}

	protected void insert(final int pos, final int index)
	{
		// pos may equal size, in which case nothing moves.
		System.arraycopy(indexes, pos, indexes, pos + 1, size - pos);

		indexes[pos] = index;
	}

	@Override
	public final void addToIndexes(final TopologicalVectorAssembly assembly)
	{
		// Hands over the internal array, which receivers treat as read-only. Only the range
		// 0..size is passed.
		assembly.addIndexes(indexes, 0, size);
	}

	/**
	 * Obtiene un vector comprimido equivalente.
	 * 
	 * @return {@link TreeSparseVector} con los mismos valores y posiciones.
	 */
	public TreeSparseVector toTreeSparseVector()
	{
		// The new vector keeps this vector's id.
		final TreeSparseVector vect = new TreeSparseVector(vectorId);
		addToIndexes(vect);

		return vect;
	}

	/**
	 * Ajusta el tamaño de los arreglos internos del vector al tamaño de las casillas contenidas.
	 */
	@Override
	public void trimToSize()
	{
		// Capacity may drop to 0. The next insert then grows it to 1.
		if (capacity > size)
		{
			capacity = size;
			indexes = Arrays.copyOf(indexes, capacity);
		}
	}

	/**
	 * Vacía el vector, dejando los índices indefinidos y con tamaño de 0.
	 */
	@Override
	public void clear()
	{
		// Capacity and arrays are kept, so refilling avoids reallocation.
		size = 0;
	}

	/**
	 * Obtiene una representación del vector como una lista (e.g., "[a, b, c, ...]"), donde cada elemento muestra su índice y, en los vectores con valores, su valor.
	 * 
	 * @return Vector convertido a {@link String}.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("[");

		for (int i = 0; i < size; i++)
		{
			if (i > 0)
				builder.append(", ");

			toString(i, builder);
		}

		builder.append("]");

		return builder.toString();
	}

	/**
	 * index is a storage position. Vectors without values print "(i:)".
	 */
	protected void toString(final int index, final StringBuilder builder)
	{
		builder.append("(");
		builder.append(indexes[index]);
		builder.append(":");
		builder.append(")");
	}

	static
	class ArraySparseVectorTest
	{
		public static void main(final String[] args)
		{
			// Capacity starts at 0 and the second 4 is ignored. This leaves indexes [0, 1, 4, 8,
			// 9], with first 0 and last 9.
			final ArraySparseVector instanceTest = new ArraySparseVector(23, 0);
			instanceTest.addIndex(4);
			instanceTest.addIndex(1);
			instanceTest.addIndex(8);
			instanceTest.addIndex(4);
			instanceTest.addIndex(0);
			instanceTest.addIndex(9);

			final int[] indexes = new int[instanceTest.getSize()];
			instanceTest.getAllIndexes(indexes, 0);
			System.out.println("Number of coefficients: " + instanceTest.getSize());
			System.out.println("Coefficients: " + instanceTest);
			System.out.println("indexes: " + Arrays.toString(indexes));
			System.out.println("First: " + instanceTest.getFirstIndex());
			System.out.println("Last: " + instanceTest.getLastIndex());
		}
	}
}
