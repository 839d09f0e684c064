/*
 * Checks the plant measurements end to end through the plug-in's results table, and directly on
 * the growth-rate and stockiness measurers, using label images drawn with ImageJ fills.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.ImageStack;
import ij.measure.ResultsTable;
import ij.process.ByteProcessor;

import org.junit.Test;

public class MeasurePlantsTest {

    /** plant 1 a square doubling its area each frame, plant 2 a thin line that keeps its own */
    private static ImageStack growth() {
        ImageStack stack = new ImageStack(100, 100);
        // Width and height of plant 1 per frame give areas 100, 200 and 400; plant 2 is 1 by 60,
        // area 60, in every frame.
        int[][] sizes = {{10, 10}, {10, 20}, {20, 20}};
        for (int[] size : sizes) {
            ByteProcessor ip = new ByteProcessor(100, 100);
            ip.setValue(1);
            ip.setRoi(10, 10, size[0], size[1]);
            ip.fill();
            ip.setValue(2);
            ip.setRoi(60, 10, 1, 60);
            ip.fill();
            stack.addSlice(ip);
        }
        return stack;
    }

    @Test
    public void measuresAreaGrowthRateAndStockinessOfEachPlantInEachFrame() throws Exception {
        ImagePlus labels = new ImagePlus("growth", growth());
        labels.show();
        // The options answer the dialog fields by their first word; join waits at most 10 seconds
        // for the command.
        Gui.run("Measure plants", "label=growth plants=2 time=1 frames=1").join(10000);
        ResultsTable rt = ResultsTable.getResultsTable();
        assertEquals(6, rt.size());
        double[] areas = {100, 60, 200, 60, 400, 60};
        // Expected: 0 in frame 1, then ln(200/100) and ln(400/200) over time 1 for plant 1; plant
        // 2 never grows.
        double[] rates = {0, 0, Math.log(2), 0, Math.log(2), 0};
        for (int row = 0; row < 6; row++) {
            assertEquals(row / 2 + 1, rt.getValue("Frame", row), 0);
            assertEquals(row % 2 + 1, rt.getValue("Plant", row), 0);
            assertEquals(areas[row], rt.getValue("Area", row), 0);
            assertEquals(rates[row], rt.getValue("RGR", row), 1e-9);
        }
        // In frame 3 the 20 by 20 square must be over three times as stocky as the thin line.
        assertTrue(rt.getValue("Stockiness", 4) > 3 * rt.getValue("Stockiness", 5));
        labels.close();
    }

    @Test
    public void growthRateSpansTheChosenNumberOfFrames() {
        ImageStack stack = growth();
        RLGRMeasurer rgr = new RLGRMeasurer(2, new SettingContainer2(null, 2, 0.5, 2));
        // Calls go in frame order for one plant: with 2 frames of 0.5, frame 3 compares 400 with
        // 100 from frame 1, giving ln 4 over 1, and the earlier frames give 0.
        assertEquals(0, rgr.measure(stack.getProcessor(1).getIntArray(), 1), 0);
        assertEquals(0, rgr.measure(stack.getProcessor(2).getIntArray(), 1), 0);
        assertEquals(Math.log(4) / (0.5 * 2), rgr.measure(stack.getProcessor(3).getIntArray(), 1), 1e-9);
    }

    @Test
    public void stockinessCountsTheBorderOfAPlantLyingOnAnother() {
        ByteProcessor ip = new ByteProcessor(100, 100);
        ip.setValue(2);
        ip.setRoi(20, 41, 40, 30);
        ip.fill();
        ip.setValue(1);
        ip.setRoi(20, 40, 40, 1);
        ip.fill();
        // each pixel of the thin plant 1 is on its border, also where plant 2 lies under it
        double stockiness = new StockinessMeasurer(null).measure(ip.getIntArray(), 1);
        // Reads as 4π·area/perimeter² with area 40 and all 40 pixels counted as border.
        assertEquals(4 * Math.PI * 40 / (40 * 40), stockiness, 1e-9);
    }
}
