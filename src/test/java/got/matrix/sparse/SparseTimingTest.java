/*
 * Runs SparseTest's timing routines once on two vector classes and four matrix classes at 20 rows
 * by 30 columns, capturing what they print. The test checks only how many "Time=" entries appear
 * and that phase labels follow the class names, never the times themselves.
 */
package got.matrix.sparse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.matrix.DemoOutput;
import got.matrix.sparse.vector.ArraySparseRealVector;
import got.matrix.sparse.vector.TreeSparseRealVector;
import org.junit.jupiter.api.Test;

class SparseTimingTest {

    @Test
    @SuppressWarnings("unchecked")
    void everyPhaseOfEveryClassPrintsItsTime() throws Throwable {
        final String out = DemoOutput.of(() -> {
            SparseTest.testVectorCreation(1, new Class[]{TreeSparseRealVector.class, ArraySparseRealVector.class}, 20, 30);
            SparseTest.testMatrixCreation(1, new Class[]{CrsSparseComplexMatrix.class, CcsSparseComplexMatrix.class,
                    CrsSparseRealMatrix.class, CcsSparseMatrix.class}, 20, 30);
        });
        // three phases for each vector class, two for each matrix class
        assertEquals(3 * 2 + 2 * 4, out.split("Time=").length - 1, out);
        // Each phase label follows a tab after the class name.
        assertTrue(out.contains("rowCount=20 columnCount=30 Class=got.matrix.sparse.vector.ArraySparseRealVector \t(change storage)"));
        assertTrue(out.contains("rowCount=20 columnCount=30 Class=got.matrix.sparse.CcsSparseMatrix \t(reverse insert)"));
    }
}
