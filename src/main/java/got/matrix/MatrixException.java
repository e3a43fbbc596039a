package got.matrix;

/**
 * Thrown when a matrix does not suit an operation, for example when a decomposed matrix is not
 * square.
 */
public class MatrixException extends RuntimeException {

    public MatrixException( final String message) {
        super( message);
    }
}
