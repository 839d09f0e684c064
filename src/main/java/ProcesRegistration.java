import ij.ImagePlus;

import javax.swing.SwingWorker;

/**
 * computes the optimal registration parameters in the background: each control point of the new image
 * is moved, within a few pixels, to where the edge maps of both images match best around it; then the
 * warp through the control points is computed and stored in the settings.
 */
public class ProcesRegistration extends SwingWorker<Void, Void> {
    // how far a control point may move, and the half size of the compared patch
    private static final int SEARCH = 5, PATCH = 7;

    private double[][] coordinates, newCoord;
    private int[][] im1, im2;
    private SettingContainer2 settings;

    /**
     * constructs the ProcesRegistration
     * @param coordinates the control points in im1
     * @param newCoord the corresponding control points in im2
     * @param im1 the edge map of the image
     * @param im2 the edge map of the new image
     * @param settings the settings
     * @param niReg the new image; the search stays inside its edge map im2
     */
    public ProcesRegistration(double[][] coordinates, double[][] newCoord, int[][] im1, int[][] im2, SettingContainer2 settings, ImagePlus niReg) {
        this.coordinates = coordinates;
        this.newCoord = newCoord;
        this.im1 = im1;
        this.im2 = im2;
        this.settings = settings;
    }

    protected Void doInBackground() {
        for (int i=0;i<newCoord.length;i++) {
            int px = (int)Math.round(coordinates[i][0]);
            int py = (int)Math.round(coordinates[i][1]);
            int qx = (int)Math.round(newCoord[i][0]);
            int qy = (int)Math.round(newCoord[i][1]);
            // the clicked point stays unless another one matches strictly better
            double best = difference(px, py, qx, qy);
            int bx = qx, by = qy;
            for (int x=qx-SEARCH;x<=qx+SEARCH;x++) {
                for (int y=qy-SEARCH;y<=qy+SEARCH;y++) {
                    if (inside(im2, x, y)) {
                        double d = difference(px, py, x, y);
                        if (d<best) {
                            best = d;
                            bx = x;
                            by = y;
                        }
                    }
                }
            }
            newCoord[i][0] = bx;
            newCoord[i][1] = by;
            setProgress(100*(i+1)/newCoord.length);
        }
        settings.setNewCoord(newCoord);
        settings.setRegistrationParam(new RosetteRegistrator().principalWarps(coordinates, newCoord));
        return null;
    }

    /**
     * the mean squared difference of the edge maps in the patches around (px,py) in im1 and (qx,qy) in im2
     */
    private double difference(int px, int py, int qx, int qy) {
        double sum = 0;
        int count = 0;
        for (int u=-PATCH;u<=PATCH;u++) {
            for (int v=-PATCH;v<=PATCH;v++) {
                if (inside(im1, px+u, py+v) && inside(im2, qx+u, qy+v)) {
                    double d = im1[px+u][py+v]-im2[qx+u][qy+v];
                    sum += d*d;
                    count++;
                }
            }
        }
        return count==0 ? Double.MAX_VALUE : sum/count;
    }

    private static boolean inside(int[][] im, int x, int y) {
        return x>=0 && y>=0 && x<im.length && y<im[0].length;
    }
}
