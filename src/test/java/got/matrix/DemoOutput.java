/*
 * Runs a demo main with System.out redirected into an auto-flushing buffer and returns the text;
 * the finally block restores the previous stream even when the demo throws.
 */
package got.matrix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.function.Executable;

/**
 * Runs a demo main and returns what it printed.
 */
public final class DemoOutput {

    private DemoOutput() {
    }

    public static String of(final Executable demo) throws Throwable {
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            demo.execute();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
