package got.matrix;

/**
 * Thrown when a decomposed matrix has a rank below its column count.
 */
public class RankDeficientException extends MatrixException {

    public RankDeficientException( final String message) {
        super( message);
    }
}
