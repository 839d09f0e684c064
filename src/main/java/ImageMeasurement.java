import ij.ImagePlus;

/**
 * a measurement of one object of a label mask; the measurer keeps the smallest and largest result
 */
public interface ImageMeasurement {

    /**
     * measures an object
     * @param mask the label mask, indexed [x][y]
     * @param ind the index of the object
     * @return the result
     */
    double measure(int[][] mask, int ind);

    /**
     * measures an object
     * @param mask the label mask, indexed [x][y]
     * @param ind the index of the object
     * @param img the image of the mask
     * @return the result
     */
    double measure(int[][] mask, int ind, ImagePlus img);

    double getMax();

    double getMin();
}
