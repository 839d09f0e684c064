/*
 * Computes a per-object relative growth rate of area over a sliding window of frames. Each object
 * index (1-based) has its own queue of earlier areas. Once the queue holds nFramesRGR values,
 * measure() returns the log of the current area over the oldest one, divided by time times the
 * frame count, and then queues the current area. Running min and max track every result, including
 * the zeros returned while a queue is still filling.
 */
import ij.ImagePlus;

import java.util.LinkedList;

/**
 * measures the relative growth rate of the area over a number of frames
 */
public class RLGRMeasurer implements ImageMeasurement {
    
    private SettingContainer2 settings;
    
    /**
     * One queue of Double areas per object; areas[ind-1] belongs to object ind.
     */
    private LinkedList[] areas;
    
        
    private AreaMeasurer am;
    private double min, max;
    
    
    /**
     * constructs the RLGRMeasurer
     * 
     * @param size the number of objects
     * @param settings the settings
     */
    public RLGRMeasurer(int size,SettingContainer2 settings) {
        areas = new LinkedList[size];
        for (int i=0;i<size;i++) {
            areas[i] = new LinkedList();
        }
        this.settings = settings;
        am = new AreaMeasurer(settings);
        // Starts high so that the first result replaces it.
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
        double ar = am.measure(mask, ind);
        double result = 0;
       
        int fr = settings.getnFramesRGR();
        LinkedList area = areas[ind-1];
        if (area.size()>=fr) {
            // Polling the oldest value keeps each queue at fr entries. For example, with fr=2,
            // time=1 and queued areas 100 and 121, a current area of 144 gives ln(1.44)/2 ≈ 0.182.
            result = 1.0/(settings.getTime()*fr)*Math.log(ar/(Double)area.pollFirst());
        }
        area.add(ar);
        
        if (result>max) {
            max = result;
        }
        if (result<min) {
            min = result;
        }
        return result;
    }

    public double measure(int[][] mask, int ind, ImagePlus img) {
        return measure(mask,ind);
    }
    
}
