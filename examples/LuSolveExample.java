/*
 * Factors a symmetric 3x3 matrix with an LU decomposition, solves A*x = b into a preallocated
 * vector, and prints x, the rank and the condition estimate.
 */
import got.matrix.ColumnVector;
import got.matrix.LuDecomposition;
import got.matrix.Matrix;

/**
 * Solves a small linear system A*x = b with an LU decomposition.
 */
public class LuSolveExample {

    public static void main(String[] args) {
        Matrix a = new Matrix(3, 3, new double[]{
                4, 1, 0,
                1, 3, 1,
                0, 1, 2});
        // b is A times (1, 2, 3): 4+2 = 6, 1+6+3 = 10, 2+6 = 8.
        ColumnVector b = new ColumnVector(new double[]{6, 10, 8});
        ColumnVector x = new ColumnVector(3);

        LuDecomposition lu = new LuDecomposition(a);
        lu.solve(b, x);

        System.out.println("x = " + x.transpose());
        System.out.println("rank = " + lu.getRank());
        System.out.println("condition estimate = " + lu.getConditionEstimation());
    }
}
