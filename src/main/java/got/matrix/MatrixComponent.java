package got.matrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Class for representing the matrix as a JPanel component
 */
public class MatrixComponent extends JPanel {

    // image to draw
    protected final BufferedImage image;

    public MatrixComponent(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        setPreferredSize(new Dimension(width, height));
        setMinimumSize(new Dimension(width, height));
    }

    /**
     * Load a matrix to display
     *
     * @param A
     */
    public synchronized void loadMatrix(Matrix A) {
        // loadMatrix and paint both lock this component, so paint never draws the image while
        // renderMatrix is rewriting it.
        final double eMaxAbs = getEMaxAbs(A);
        renderMatrix(A, image, eMaxAbs);
        repaint();
    }

    @Override
    public synchronized void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

    /**
     * Get absolute value of maximum element
     *
     * @param A
     */
    protected static double getEMaxAbs(Matrix A) {
        // initialization
        double eMaxAbs = 0;
        // local size
        final int m = A.getRowCount();
        final int n = A.getColumnCount();
        // seek for maxAbs
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                double e = Math.abs(A.getElement(i, j));
                if (e > eMaxAbs) eMaxAbs = e;
            }
        }
        return eMaxAbs;
    }

    protected static void renderMatrix(Matrix A, BufferedImage out, double maxAbsEntry) {
        // local size
        final int w = out.getWidth();
        final int h = out.getHeight();
        // Each pixel samples the nearest entry: with 8 columns over 500 pixels the factor is
        // 0.016, and pixel 499 maps to column 7.
        final double x_factor = (double) A.getColumnCount() / w;
        final double y_factor = (double) A.getRowCount() / h;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double a_xy = A.getElement((int) (y * y_factor), (int) (x * x_factor));
                // An all-zero matrix gives maxAbsEntry 0, but then every entry takes this branch,
                // so the divisions below never see the zero.
                if (a_xy == 0.0) {
                    // zero: black
                    out.setRGB(x, y, 0xff000000);
                } else if (a_xy > 0.0) {
                    // positive: shades of red
                    int c = (255 - (int) (255.0 * (a_xy / maxAbsEntry)));
                    // With maxAbsEntry from getEMaxAbs, c runs from 255 for tiny values, giving
                    // near white, down to 0 at the maximum, giving pure red.
                    out.setRGB(x, y, 0xffff0000 | (c << 8) | c);
                } else {
                    // negative: shades of blue
                    int c = (255 + (int) (255.0 * (a_xy / maxAbsEntry)));
                    out.setRGB(x, y, 0xff000000 | (c << 16) | (c << 8) | 0xff);
                }
            }
        }
    }

    /**
     * Display a matrix in a window
     *
     * @param A
     * @param caption
     */
    public static void show(Matrix A, String caption) {
        // create JFrame
        final JFrame frame = new JFrame(caption);
        // local size
        final int m = A.getRowCount();
        final int n = A.getColumnCount();
        // size in pixels
        int width = 500;
        // The longer side stays 500 pixels and the other shrinks by integer arithmetic, but to
        // no less than 1; for example, 1000 rows by 10 columns gives a width of 5.
        int height = 500;
        // set aspect
        if (m > n) width = Math.max(1, width * n / m);
        else height = Math.max(1, height * m / n);
        // create image holder
        final MatrixComponent mc = new MatrixComponent(width, height);
        // load matrix and draw it
        mc.loadMatrix(A);
        // component added to the center
        frame.add(mc, BorderLayout.CENTER);
        // automatic resize of the JFrame
        frame.pack();
        // JFrame is visible
        frame.setVisible(true);
    }

    /**
     * Test class
     */
    static class MatrixComponentTest {

        public static void main(String[] args) {
            int n = 8;
            final Matrix Hn = Matrix.hilbert(n);
            // show
            MatrixComponent.show(Hn, "hilbert" + n);
        }
    }
}
