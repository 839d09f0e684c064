import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;

/**
 * the plug-in: starts the command that arg names, "Register images", "Check segmentation" or
 * "Measure plants", with the images and numbers chosen in its dialog. It holds the image and the new
 * image of the registration.
 */
public class RosettePlugin implements PlugIn {
    private ImagePlus image, ni;

    /**
     * asks for the images and numbers the command needs and starts it
     * @param arg the command
     */
    public void run(String arg) {
        if (WindowManager.getImageCount()==0) {
            IJ.noImage();
            return;
        }
        boolean register = arg.equals("Register images");
        boolean measure = arg.equals("Measure plants");
        GenericDialog gd = new GenericDialog(arg);
        if (!measure) {
            gd.addImageChoice("Image", null);
        }
        if (register) {
            gd.addImageChoice("New image", null);
        } else {
            gd.addImageChoice("Label image", null);
            gd.addNumericField("Plants", 1, 0);
        }
        if (measure) {
            gd.addNumericField("Time between frames", 1, 2);
            gd.addNumericField("Frames for growth rate", 1, 0);
        }
        gd.showDialog();
        if (gd.wasCanceled()) {
            return;
        }
        if (!measure) {
            image = gd.getNextImage();
        }
        if (register) {
            ni = gd.getNextImage();
            new RegistrationFrame(new SettingContainer2(this, 0, 0, 0), image, ni);
            return;
        }
        ImagePlus labels = gd.getNextImage();
        int plants = (int)gd.getNextNumber();
        if (!measure) {
            SegmentationCheckFrame frame = new SegmentationCheckFrame(new SettingContainer2(this, plants, 0, 0), image, labels);
            // the painting goes straight into the label image; wait for Accept or for the window to close
            while (!frame.isFinished() && frame.isDisplayable()) {
                IJ.wait(100);
            }
            frame.dispose();
            labels.updateAndDraw();
            return;
        }
        double time = gd.getNextNumber();
        SettingContainer2 settings = new SettingContainer2(this, plants, time, (int)gd.getNextNumber());
        ImageMeasurement[] measurers = {new AreaMeasurer(settings), new RLGRMeasurer(plants, settings), new StockinessMeasurer(settings)};
        String[] headings = {"Area", "RGR", "Stockiness"};
        ResultsTable rt = ResultsTable.getResultsTable();
        rt.reset();
        ImageStack stack = labels.getStack();
        for (int frame=1;frame<=stack.getSize();frame++) {
            int[][] mask = stack.getProcessor(frame).getIntArray();
            for (int ind=1;ind<=plants;ind++) {
                rt.incrementCounter();
                rt.addValue("Frame", frame);
                rt.addValue("Plant", ind);
                for (int m=0;m<measurers.length;m++) {
                    rt.addValue(headings[m], measurers[m].measure(mask, ind, labels));
                }
            }
        }
        rt.show("Results");
    }

    /**
     * gives the image
     * @return the image
     */
    public ImagePlus getImage() {
        return image;
    }

    /**
     * gives the new image the image is registered onto
     * @return the new image
     */
    public ImagePlus getNi() {
        return ni;
    }
}
