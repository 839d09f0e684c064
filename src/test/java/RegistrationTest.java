/*
 * Registers a textured image onto its shifted crop through the GUI, clicking control-point pairs
 * and checking that the result matches the new image; also tests the spline directly: the warp
 * passes through its control points, reproduces an affine map, and register fills what comes from
 * outside the image with 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.Random;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import Jama.Matrix;

import org.junit.Test;

public class RegistrationTest {

    /** blurred noise: features everywhere for the edge maps to match */
    private static ImageProcessor texture(int w, int h) {
        ByteProcessor ip = new ByteProcessor(w, h);
        // A fixed seed gives the same texture, and so the same differences, on each run.
        Random random = new Random(1);
        for (int i = 0; i < w * h; i++) {
            ip.set(i, random.nextInt(256));
        }
        ip.blurGaussian(2);
        // Stretches the blurred values to span the full 0 to 255 range.
        ip.setMinAndMax(ip.getStats().min, ip.getStats().max);
        ip.applyLut();
        return ip;
    }

    private static double meanDifference(ImageProcessor a, ImageProcessor b, int border) {
        double sum = 0;
        int n = 0;
        // Loops over b's size inside the border, so a must be at least as large as b.
        for (int x = border; x < b.getWidth() - border; x++) {
            for (int y = border; y < b.getHeight() - border; y++) {
                sum += Math.abs(a.get(x, y) - b.get(x, y));
                n++;
            }
        }
        return sum / n;
    }

    @Test
    public void registersAnImageOntoItsShiftedNarrowerCopy() throws Exception {
        ImageProcessor base = texture(330, 210);
        base.setRoi(6, 5, 320, 200);
        ImagePlus img = new ImagePlus("reg1", base.crop());
        // the new image is 20 pixels narrower, and a point (x, y) of img lies at (x+4, y+3) in it
        base.setRoi(2, 2, 300, 200);
        ImagePlus ni = new ImagePlus("reg2", base.crop());
        img.show();
        ni.show();
        Gui.run("Register images", "image=reg1 new=reg2");
        final RegistrationFrame frame = Gui.frame(RegistrationFrame.class);
        java.awt.Component start = Gui.find(frame, "start");
        final JScrollPane pane1 = (JScrollPane) Gui.find(frame, "im1"), pane2 = (JScrollPane) Gui.find(frame, "im2");
        // a lower window, widened by the scroll bars: im1 is scrolled down 20 pixels and im2 10
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                int bar = pane1.getVerticalScrollBar().getPreferredSize().width;
                frame.setSize(frame.getWidth() + 2 * bar, frame.getHeight() - 60);
                frame.validate();
                pane1.getVerticalScrollBar().setValue(20);
                pane2.getVerticalScrollBar().setValue(10);
            }
        });
        // the narrower new image is centred in its pane, 10 pixels in; two clicks on it miss by 2 pixels
        for (int i = 0; i < 16; i++) {
            // A 4 by 4 grid, x from 30 to 270 and y from 25 to 175, inside both images.
            int x = 30 + 80 * (i % 4), y = 25 + 50 * (i / 4);
            // Pairs 5 and 10, at (110,75) and (190,125), are clicked 2 pixels right and 2 up in
            // the new image.
            int miss = i == 5 || i == 10 ? 2 : 0;
            // Subtracts the 20-pixel scroll of im1 so the click lands on image row y.
            Gui.click(frame, "im1", x, y - 20);
            // A point in im1 without its partner keeps start disabled.
            assertTrue(!start.isEnabled());
            // In im2: +4 and +3 for the shift, +10 for the centring, -10 for the scroll.
            Gui.click(frame, "im2", x + 4 + 10 + miss, y + 3 - miss - 10);
        }
        assertTrue(start.isEnabled());
        Gui.click(frame, "start", 5, 5);
        RegistrationCheckFrame check = Gui.frame(RegistrationCheckFrame.class);
        ImageProcessor registered = new ImagePlus("", check.calculateIm()).getProcessor();
        // Before registration the images differ by over 20 on average, after it by under 1,
        // ignoring a 10-pixel border.
        assertTrue(meanDifference(img.getProcessor(), ni.getProcessor(), 10) > 20);
        assertTrue(meanDifference(registered, ni.getProcessor(), 10) < 1);
        Gui.click(check, "accept", 5, 5);
        assertTrue(!check.isDisplayable());
        img.close();
        ni.close();
    }

    @Test
    public void warpGoesThroughTheControlPointsAndKeepsAnAffineMap() {
        RosetteRegistrator rr = new RosetteRegistrator();
        double[][] coord = new double[16][2], newCoord = new double[16][2], affine = new double[16][2];
        Random random = new Random(2);
        for (int i = 0; i < 16; i++) {
            coord[i][0] = 10 + 20 * (i % 4) + random.nextInt(5);
            coord[i][1] = 10 + 20 * (i / 4) + random.nextInt(5);
            newCoord[i][0] = coord[i][0] + random.nextInt(7) - 3;
            newCoord[i][1] = coord[i][1] + random.nextInt(7) - 3;
            affine[i][0] = 1.1 * coord[i][0] - 0.2 * coord[i][1] + 5;
            affine[i][1] = 0.3 * coord[i][0] + 0.9 * coord[i][1] - 2;
        }
        Matrix param = rr.principalWarps(coord, newCoord);
        for (int i = 0; i < 16; i++) {
            // Each control point must map onto its target to within 1e-6.
            assertArrayEquals(newCoord[i], rr.warp(param, coord[i][0], coord[i][1], coord), 1e-6);
        }
        Matrix affineParam = rr.principalWarps(coord, affine);
        // (33,47) is not a control point; the expected point is (31.9, 50.2), so the spline must
        // carry the affine map between the points too.
        assertArrayEquals(new double[] {1.1 * 33 - 0.2 * 47 + 5, 0.3 * 33 + 0.9 * 47 - 2},
                rr.warp(affineParam, 33, 47, coord), 1e-6);
    }

    @Test
    public void registerMovesTheImageAndLeavesWhatComesFromOutsideAtZero() {
        RosetteRegistrator rr = new RosetteRegistrator();
        double[][] coord = new double[16][2], moved = new double[16][2];
        int[][] im1 = new int[40][30], im2 = new int[50][30];
        for (int i = 0; i < 16; i++) {
            coord[i][0] = 5 + 9 * (i % 4) + (i / 4);
            coord[i][1] = 3 + 7 * (i / 4) + (i % 4);
            moved[i][0] = coord[i][0] + 6;
            // A pure shift by (6,-2), so res(x,y) should take im1(x-6, y+2).
            moved[i][1] = coord[i][1] - 2;
        }
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Every value is distinct and nonzero, so a 0 can only come from outside im1.
                im1[x][y] = 1 + x + 40 * y;
            }
        }
        int[][] res = rr.register(rr.principalWarps(coord, moved), im1, im2, coord);
        assertEquals(50, res.length);
        // res(16,10) comes from im1(10,12); res(45,0) comes from im1(39,2), the last column.
        assertEquals(im1[10][12], res[16][10]);
        assertEquals(im1[39][2], res[45][0]);
        // These map to im1(-3,12), im1(40,12) and im1(14,31), all outside im1.
        assertEquals(0, res[3][10]);
        assertEquals(0, res[46][10]);
        assertEquals(0, res[20][29]);
    }
}
