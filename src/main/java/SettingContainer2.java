import Jama.Matrix;

/**
 * holds the settings of one command: the plug-in that started it, the control points and the
 * registration parameters, the number of plants and the time settings of the growth rate
 */
public class SettingContainer2 {
    private RosettePlugin root;
    private double[][] coordinates, newCoord;
    private Matrix registrationParam;
    private int plantCount;
    private double time;
    private int nFramesRGR;

    /**
     * constructs the SettingContainer2
     * @param root the plug-in holding the images
     * @param plantCount the number of plants
     * @param time the time between two frames
     * @param nFramesRGR the number of frames the relative growth rate spans
     */
    public SettingContainer2(RosettePlugin root, int plantCount, double time, int nFramesRGR) {
        this.root = root;
        this.plantCount = plantCount;
        this.time = time;
        this.nFramesRGR = nFramesRGR;
    }

    public RosettePlugin getRoot() {
        return root;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }

    public double[][] getNewCoord() {
        return newCoord;
    }

    public void setNewCoord(double[][] newCoord) {
        this.newCoord = newCoord;
    }

    public Matrix getRegistrationParam() {
        return registrationParam;
    }

    public void setRegistrationParam(Matrix registrationParam) {
        this.registrationParam = registrationParam;
    }

    public int getPlantCount() {
        return plantCount;
    }

    public double getTime() {
        return time;
    }

    public int getnFramesRGR() {
        return nFramesRGR;
    }
}
