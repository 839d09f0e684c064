/*
 * Counts the mask cells that carry the object's index and keeps the smallest and largest count
 * over all calls so far.
 */
import ij.ImagePlus;

/**
 * measures the area of an object: the number of its pixels
 */
public class AreaMeasurer implements ImageMeasurement {
    private SettingContainer2 settings;
    private double min, max;

    /**
     * constructs the AreaMeasurer
     * @param settings the settings
     */
    public AreaMeasurer(SettingContainer2 settings) {
        this.settings = settings;
        // Starts at 1e9 so the first area below that replaces it.
        min = 1000000000;
        max = 0;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public double measure(int[][] mask, int ind) {
        int area = 0;
        for (int cntx = 0; cntx < mask.length; cntx++) {
            // The column count comes from row 0, so the mask must be non-empty and rectangular.
            for (int cnty = 0; cnty < mask[0].length; cnty++) {
                if (mask[cntx][cnty] == ind) {
                    area++;
                }
            }
        }
        if (area > max) {
            max = area;
        }
        if (area < min) {
            min = area;
        }
        return area;
    }

    /**
     * The image is not used; the area depends only on the mask.
     */
    public double measure(int[][] mask, int ind, ImagePlus img) {
        return measure(mask, ind);
    }
}
