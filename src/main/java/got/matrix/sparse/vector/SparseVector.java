package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.TopologicalVectorAssembly;

/**
 * Sparse vector of distinct indexes. ArraySparseVector keeps them sorted, so its first and last
 * indexes are the smallest and largest.
 */
public interface SparseVector extends TopologicalVectorAssembly
{
	/**
	 * Equals Integer.MIN_VALUE, the smallest int.
	 */
	public static final int RESERVED_INDEX = Integer.MIN_VALUE;

	/**
	 * Obtiene el identificador utilizado para hacer referencia al mantener varios vectores en una misma estructura de matriz. Una matriz siempre los tendrá numerados de 0 a
	 * tamaño de matriz.
	 * 
	 * @return Identificador del vector.
	 */
	public int getVectorId();

	/**
	 * Establece el identificador utilizado para hacer referencia al mantener varios vectores en una misma estructura de matriz. Una matriz siempre los tendrá numerados de 0 a
	 * tamaño de matriz.
	 * 
	 * @param vectorId
	 *          Identificador que se asigna a este vector.
	 */
	public void setVectorId(final int vectorId);

	/**
	 * Obtiene el número de elementos del vector disperso.
	 * 
	 * @return Número de índices del vector disperso.
	 */
	public int getSize();

	/**
	 * Obtiene el índice menor del vector.
	 * 
	 * @return Índice menor del vector.
	 */
	public int getFirstIndex();

	/**
	 * Obtiene el índice mayor del vector.
	 * 
	 * @return Índice mayor del vector.
	 */
	public int getLastIndex();

	/**
	 * Obtiene todos los index a partir de un desplazamiento respecto al inicial del arreglo de salida.
	 * 
	 * @param outIndexes
	 *          Arreglo de salida (sin inicializar, o inicializado previamente).
	 * @param offset
	 *          Desplazamiento inicial respecto al arreglo de salida.
	 * @return Número de elementos agregados.
	 */
	public int getAllIndexes(final int[] outIndexes, final int offset);

	/**
	 * Agrega todos los índices de este vector a un {@link TopologicalVectorAssembly}.
	 * 
	 * <p>
	 * Lo que sucede es equivalente a una adición múltiple, esto es, se realizan llamadas a {@link TopologicalVectorAssembly#addIndexes(int[], int, int)} con los índices
	 * ordenados y sin duplicados contenidos en este vector.
	 * 
	 * @param assembly
	 *          Localización donde almacenar todos los índices de este vector.
	 */
	public void addToIndexes(final TopologicalVectorAssembly assembly);

	/**
	 * Asegura que se pueda contener el número de índices, ajustando para esto los parámetros de estructura interna.
	 * 
	 * @param capacity
	 *          Número de índices que el vector debería poder almacenar antes de forzar la reasignación de memoria temporal.
	 */
	public void ensureCapacity(final int capacity);

	/**
	 * Ajusta el tamaño de los arreglos internos del vector al tamaño de los índices contenidos.
	 */
	public void trimToSize();

	/**
	 * Vacía el vector, dejando los índices indefinidos y con tamaño de 0.
	 */
	public void clear();
}
