/*
 * Checks how MatrixComponent colours a loaded matrix: positive entries in red, negative in blue
 * and zero in black. Entries smaller in magnitude than the largest get lighter shades.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MatrixPictureTest {

    private static int[] rgb(final int pixel) {
        // Splits a packed pixel into its red, green and blue bytes.
        return new int[]{(pixel >> 16) & 0xff, (pixel >> 8) & 0xff, pixel & 0xff};
    }

    @Test
    void theHilbertMatrixIsDrawnInShadesOfRed() {
        final MatrixComponent picture = new MatrixComponent(8, 8);
        picture.loadMatrix(Matrix.hilbert(8));
        final BufferedImage image = picture.image;
        // the largest entry, h(0,0) = 1, is pure red
        assertEquals(0xff0000, image.getRGB(0, 0) & 0xffffff);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                final int[] c = rgb(image.getRGB(x, y));
                // Green and blue equal 255 minus the entry times 255, truncated; h(1,1) = 1/3
                // gives 255 - 85 = 170.
                assertEquals(255, c[0]);
                assertEquals(c[1], c[2]);
                // smaller entries are lighter: h(i,j) = 1/(i+j+1)
                assertEquals(255 - (int) (255.0 / (x + y + 1)), c[1]);
            }
        }
    }

    @Test
    void negativeEntriesAreBlueAndZeroIsBlack() {
        final MatrixComponent picture = new MatrixComponent(4, 2);
        picture.loadMatrix(new Matrix(1, 2, new double[]{-2, 0}));
        // each entry covers two columns of pixels
        assertEquals(0x0000ff, picture.image.getRGB(1, 1) & 0xffffff);
        assertEquals(0x000000, picture.image.getRGB(2, 0) & 0xffffff);
        // With 4 as the largest magnitude, -1 scales to a quarter: 255 - 63 = 192, or 0xc0, in red
        // and green.
        picture.loadMatrix(new Matrix(1, 2, new double[]{-1, 4}));
        assertEquals(0xc0c0ff, picture.image.getRGB(0, 0) & 0xffffff);
        assertEquals(0xff0000, picture.image.getRGB(3, 0) & 0xffffff);
    }
}
