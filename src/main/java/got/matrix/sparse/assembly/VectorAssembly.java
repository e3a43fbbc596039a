package got.matrix.sparse.assembly;

/**
 * Permite la construcción de vectores a partir de vectores. Todas las operaciones toman por referencia arreglos de enteros y reales, y las incluyen (directa o indirectamente), en
 * el vector; los arreglos deberían ser tratados como read-only.
 */
public interface VectorAssembly
{
}
