import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * this class is an image which has marks at the control points
 */
public class RegistrationImage extends Component{
    
    private Image im;
    private SettingContainer2 settings;
    private double scale; 
    private double coord[][];
    private RosetteRegistrator rr;
    private int selected;
    
    /**
     * constructs the RegistrationImage
     * @param im the image
     * @param settings the settings
     * @param coord the coordinates of the control points 
     * @param scale the scale
     */
    public RegistrationImage(Image im, SettingContainer2 settings,double[][] coord, double scale) {
        this.im=im;
        this.settings=settings;
        this.coord=coord;
        this.scale=scale;
        rr = new RosetteRegistrator();
        // The preferred size is the scaled image size so the scroll pane sizes its bars; 400x300
        // at 1.5 gives 600x450.
        setPreferredSize(new Dimension((int)(im.getWidth(this)*scale),(int)(im.getHeight(this)*scale)));
        selected=-1;
       
        
    }
    
   
    
    /**
     * paints the image
     * @param g the graphics context
     */
	public void paint(Graphics g){
		Graphics2D gr = (Graphics2D) g;
		AffineTransform at =AffineTransform.getScaleInstance(scale,scale);

		AffineTransformOp aop= new AffineTransformOp(at,AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		
		// AffineTransformOp works on BufferedImage only, so the image is first copied into one;
		// nearest neighbour keeps pixels as blocks when zoomed.
		BufferedImage bi2 = new BufferedImage(im.getWidth(this),im.getHeight(this), BufferedImage.TYPE_INT_RGB);
		Graphics big = bi2.getGraphics();		
		big.drawImage(im,0,0,null);
		big.dispose();
		gr.drawImage(bi2,aop,0,0);

                gr.setColor(Color.red);
                for (int i=0;i<coord.length;i++) {
          
                    // Marks are placed at the warped coordinates times the scale, so they follow
                    // the zoom.
                    double[] co = rr.warp(settings.getRegistrationParam(), coord[i][0], coord[i][1], coord);
                    int x1 = (int)(co[0]*scale);  
                    int y1 = (int)(co[1]*scale);
                    // The selected point is drawn in yellow; -1 highlights none.
                    if (selected==i) {
                        gr.setColor(Color.yellow);
                    } else {
                        gr.setColor(Color.red);
                    }
                    gr.drawRect(x1,y1,1,1);
                    gr.drawRect(x1-3,y1-3,7,7);
                    gr.drawString(""+(i+1), x1+4, y1-4);
          
                }
	}

        /**
     * gives the scale
     * @return the scale
     */
    public double getScale() {
        return scale;
    }

    /**
     * sets the scale 
     * @param scale the scale
     */
    public void setScale(double scale) {
        this.scale = scale;
        // Both preferred and actual size change; the caller revalidates the scroll pane.
        setPreferredSize(new Dimension((int)(im.getWidth(this)*scale),(int)(im.getHeight(this)*scale)));
        setSize(new Dimension((int)(im.getWidth(this)*scale),(int)(im.getHeight(this)*scale)));
        this.repaint();
    }

    /**
     * returns the selected control point
     * @return selected control point
     */
    public int getSelected() {
        return selected;
    }

    /**
     * sets the selected control point
     * @param selected the selected control point
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * sets a new image
     * @param im the image
     */
    public void setIm(Image im) {
        // The image is only replaced; the caller must repaint, and the size is not updated.
        this.im = im;
    }
    
    
    
}
