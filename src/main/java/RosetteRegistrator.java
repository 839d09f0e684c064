import Jama.Matrix;

/**
 * registers an image onto a new image with a thin-plate spline through the control points.
 * The parameters are a (n+3)x2 Matrix for n control points: the n kernel weights, then the
 * affine part (constant, x, y), one column for x' and one for y'.
 */
public class RosetteRegistrator {

    /**
     * computes the principal warps: the thin-plate spline that takes each coord[i] exactly onto newCoord[i]
     * @param coord the control points in the image
     * @param newCoord the corresponding control points in the new image
     * @return the parameters of the warp
     */
    public Matrix principalWarps(double[][] coord, double[][] newCoord) {
        int n = coord.length;
        Matrix l = new Matrix(n+3, n+3);
        Matrix v = new Matrix(n+3, 2);
        for (int i=0;i<n;i++) {
            for (int j=0;j<n;j++) {
                l.set(i, j, kernel(coord[i][0]-coord[j][0], coord[i][1]-coord[j][1]));
            }
            l.set(i, n, 1);
            l.set(n, i, 1);
            l.set(i, n+1, coord[i][0]);
            l.set(n+1, i, coord[i][0]);
            l.set(i, n+2, coord[i][1]);
            l.set(n+2, i, coord[i][1]);
            v.set(i, 0, newCoord[i][0]);
            v.set(i, 1, newCoord[i][1]);
        }
        return l.solve(v);
    }

    /**
     * warps a point of the image into the new image
     * @param param the parameters of the warp
     * @param x the x coordinate
     * @param y the y coordinate
     * @param coord the control points the parameters were computed on
     * @return the warped point {x', y'}
     */
    public double[] warp(Matrix param, double x, double y, double[][] coord) {
        int n = coord.length;
        double[] res = new double[2];
        for (int d=0;d<2;d++) {
            res[d] = param.get(n, d) + param.get(n+1, d)*x + param.get(n+2, d)*y;
        }
        for (int i=0;i<n;i++) {
            double k = kernel(x-coord[i][0], y-coord[i][1]);
            res[0] += param.get(i, 0)*k;
            res[1] += param.get(i, 1)*k;
        }
        return res;
    }

    /**
     * moves the image by the warp into the frame of the new image. Each pixel of the new image is taken
     * from the image through the spline that takes the warped control points back onto coord.
     * @param param the parameters of the warp
     * @param im1 the image, indexed [x][y]
     * @param im2 the new image, indexed [x][y]
     * @param coord the control points the parameters were computed on
     * @return the registered image, of im2's size; pixels from outside im1 are 0
     */
    public int[][] register(Matrix param, int[][] im1, int[][] im2, double[][] coord) {
        double[][] moved = new double[coord.length][];
        for (int i=0;i<coord.length;i++) {
            moved[i] = warp(param, coord[i][0], coord[i][1], coord);
        }
        Matrix back = principalWarps(moved, coord);
        int[][] res = new int[im2.length][im2[0].length];
        for (int x=0;x<res.length;x++) {
            for (int y=0;y<res[0].length;y++) {
                double[] p = warp(back, x, y, moved);
                int x1 = (int)Math.round(p[0]);
                int y1 = (int)Math.round(p[1]);
                if (x1>=0 && y1>=0 && x1<im1.length && y1<im1[0].length) {
                    res[x][y] = im1[x1][y1];
                }
            }
        }
        return res;
    }

    /**
     * the thin-plate spline kernel r^2 log r^2
     */
    private static double kernel(double dx, double dy) {
        double r2 = dx*dx+dy*dy;
        return r2==0 ? 0 : r2*Math.log(r2);
    }
}
