/*
 * Shows three scrollable panels for checking a landmark registration: the first image warped by
 * the current parameters, the second image, and a colour overlay of the two. The zoom buttons set
 * all three panels to a scale derived from the first panel's scale, so they stay in step. While
 * the move toggle is on, one click on an image selects the nearest control point and a following
 * left click moves it. Moving a point refits the warp parameters, stores them in the settings and
 * rebuilds the warped and overlay images. The settings hold the state shared with
 * RegistrationImage: the original coordinates, the moved coordinates and the registration
 * parameters.
 */
import Jama.Matrix;

import ij.ImagePlus;
import ij.gui.GUI;
import ij.plugin.ContrastEnhancer;
import ij.plugin.frame.PlugInFrame;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * the RegistrationCheckFrame is a frame which shows to the user how good the registration is. This is by showing the registered image,
 * the second image and a colour overlay of both, together with the control points.
 * the user is able to adjust control points of the registration and to alter the level of zooming.
 */
public class RegistrationCheckFrame extends PlugInFrame implements MouseListener{
    private SettingContainer2 settings;
    private JScrollPane lab1, lab2, lab3; // the scroll panes containing the images
    private JToggleButton bu3;
    private double[][] coordinates,newCoord;
    
    /**
     * Half of the size difference between the warped image and the second image on each axis;
     * firstBigW and firstBigH record which one is larger. For example, widths 500 and 400 give
     * offsetX 50 and firstBigW true.
     */
    private int offsetX, offsetY;
    private boolean firstBigW, firstBigH;
    
    private RosetteRegistrator rr; 
    /**
     * Multiplies the warped landmark positions in drawLandmarks; it is set to 1 and the zoom
     * buttons leave it unchanged.
     */
    private double scale;
    
    private int selected;
    
    private ImagePlus imgReg, niReg;
   
    
    /**
     * constructs the RegistrationCheckFrame
     * @param settings the settings
     * @param imgReg the first image
     * @param niReg the second image
     * @param coordinates the original coordinates
     * @param newCoord new coordinates
     */
    public RegistrationCheckFrame(SettingContainer2 settings, ImagePlus imgReg, ImagePlus niReg,  double[][] coordinates, double[][] newCoord) {
        super("Image registration");
        this.imgReg = imgReg;
        this.niReg = niReg;
     
        rr = new RosetteRegistrator();
        setLayout(new BorderLayout());
        this.settings= settings;
        JPanel panBut =new JPanel();

       
        
        // Buttons
        Button bu1 = new Button("zoom in");
        bu1.setName("zoomIn");
        bu1.addMouseListener(this);
        panBut.add(bu1);
        Button bu2 = new Button("zoom out");
        bu2.setName("zoomOut");
        bu2.addMouseListener(this);
        panBut.add(bu2);
        bu3 = new JToggleButton("Move controlpoints");
        bu3.setName("move");
        panBut.add(bu3);
        add(panBut,BorderLayout.PAGE_START);
        
        
        // images
        JPanel pan = new JPanel();
        pan.setLayout(new GridLayout(1,2));
        // Must run after imgReg, niReg and rr are assigned, because calculateIm reads all three.
        Image ima1 = calculateIm(); 
        ImageIcon icon1 = new ImageIcon(ima1); 
        
        int w1 = icon1.getIconWidth();
        int h1 = icon1.getIconHeight();
      
        // All three panels get the same original-coordinate array from the settings, so each draws
        // the same warped marks.
        RegistrationImage ri1 = new RegistrationImage(ima1, settings, settings.getCoordinates(), 1);
        lab1 = new JScrollPane(ri1);
        ri1.setName("im1");
        ri1.addMouseListener(this);
         
        pan.add(lab1);
         
        Image ima2 = niReg.getImage();
        ImageIcon icon2 = new ImageIcon(ima2);
        int w2 = icon2.getIconWidth();
        int h2 = icon2.getIconHeight();
     
        
        if (w1>w2) {
            firstBigW = true;
            offsetX = (w1-w2)/2;
        } else {
           
            firstBigW = false;
            offsetX = (w2-w1)/2;
        }
         if (h1>h2) {
            firstBigH = true;
            offsetY = (h1-h2)/2;
        } else {
           
            firstBigH = false;
            offsetY=  (h2-h1)/2;
        }
        
        
        // The second panel shows niReg unchanged, although its marks are still drawn at warped
        // positions.
        RegistrationImage ri2 = new RegistrationImage(ima2, settings, settings.getCoordinates(), 1);
        lab2 = new JScrollPane(ri2);
        ri2.setName("im2");
        ri2.addMouseListener(this);
        pan.add(lab2);
           
        // The overlay colours the registered image and the second image differently, so places
        // where they fail to line up stand out.
        Image ima3 = calculateColourIm();
        RegistrationImage ri3 = new RegistrationImage(ima3, settings, settings.getCoordinates(), 1);
        lab3 = new JScrollPane(ri3);
        ri3.setName("im3");
        ri3.addMouseListener(this);
        pan.add(lab3);
        
        add(pan,BorderLayout.CENTER);
        
        
        
         Button buAccept = new Button("Accept registration");
         buAccept.setName("accept");
         buAccept.addMouseListener(this);
         add(buAccept,BorderLayout.PAGE_END);
        
        this.coordinates = coordinates;
        this.newCoord = newCoord;
        
        
        scale =1;
        selected = -1;
        // Lays out and sizes the frame around the panels' preferred sizes, centres it and shows
        // it.
        validate();
        pack();
        GUI.center(this);
        show();
        
    }
    
    /**
     * draws the landmarks on the images
     * @param lab the label with the image
     * @param coord the coordinates
     */
    public void drawLandmarks(JScrollPane lab,double[][] coord) {
        int offX, offY;
        if (firstBigH) {
            offX=0;
        } else {
            offX = offsetX;
        }
       if (firstBigW) {
            offY=0;
        } else {
            offY = offsetY;
        }
        
        // Takes the first child of the pane's viewport. Drawing through getGraphics is not kept,
        // so the next repaint of that component erases it.
        JLabel l1 = (JLabel)((Container)lab.getComponent(0)).getComponent(0);
        Graphics gr = l1.getGraphics();
        gr.setColor(Color.red);
        for (int i=0;i<coord.length;i++) {
          
             // Each point is warped by the current parameters and then scaled; for example, a
             // warped point (10.6, 20.2) at scale 1.5 is drawn at (15, 30).
             double[] co = rr.warp(settings.getRegistrationParam(), coord[i][0], coord[i][1], coord);
             int x1 = (int)(co[0]*scale);
             int y1 = (int)(co[1]*scale);
             gr.drawRect(x1,y1,1,1);
             gr.drawRect(x1-3,y1-3,7,7);
             gr.drawString(""+(i+1), x1+4, y1-4);
          
        }
    }

    /**
     * respond to a mouse click
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        Component bu = e.getComponent();
        String str = bu.getName();
         if (str.equals("zoomIn")) {
            RegistrationImage im1 = (RegistrationImage)((Container)lab1.getComponent(0)).getComponent(0);
            RegistrationImage im2 = (RegistrationImage)((Container)lab2.getComponent(0)).getComponent(0);
            RegistrationImage im3 = (RegistrationImage)((Container)lab3.getComponent(0)).getComponent(0);
          
              // Multiplying by 1.5 and then 0.667 gives 1.0005, not exactly 1, so repeated in/out
              // pairs drift slightly; revalidate lets the scroll panes pick up the new preferred
              // sizes.
              double sc = im1.getScale();
              im1.setScale(sc*1.5);
              im2.setScale(sc*1.5);
              im3.setScale(sc*1.5);
              lab1.revalidate();
              lab2.revalidate();
              lab3.revalidate();
            
            
            
        } else if (str.equals("zoomOut")) {
            RegistrationImage im1 = (RegistrationImage)((Container)lab1.getComponent(0)).getComponent(0);
            RegistrationImage im2 = (RegistrationImage)((Container)lab2.getComponent(0)).getComponent(0);
            RegistrationImage im3 = (RegistrationImage)((Container)lab3.getComponent(0)).getComponent(0);
            double sc = im1.getScale();
             im1.setScale(sc*0.667);
             im2.setScale(sc*0.667);
             im3.setScale(sc*0.667);
              lab1.revalidate();
              lab2.revalidate();
              lab3.revalidate();
        }else if ((str.equals("im1") || str.equals("im2") || str.equals("im3")) && bu3.isSelected()) {
            
            RegistrationImage im1 = (RegistrationImage)((Container)lab1.getComponent(0)).getComponent(0);
            RegistrationImage im2 = (RegistrationImage)((Container)lab2.getComponent(0)).getComponent(0);
            RegistrationImage im3 = (RegistrationImage)((Container)lab3.getComponent(0)).getComponent(0);
         
            // Converts the click to unscaled image coordinates; at scale 1.5 a click at (30, 45)
            // becomes (20, 30). All panels share one scale, so im1's scale is used.
            double x1 = e.getX()/im1.getScale();
            double y1 = e.getY()/im1.getScale();
            int sel =-1;
            // The moved coordinates are edited in place in the settings' array and then set back.
            double[][] coord = settings.getNewCoord();
            // The selection state is read from im1 alone; a negative value means no point is
            // selected yet.
            if (im1.getSelected()<0) {
                // select the control point closest to the click
                double minDist  =10000000;
                // Uses squared distance; ties keep the lower index, and with no points sel stays
                // -1.
                for(int cnt=0;cnt<coord.length;cnt++) {
                        double dist = (x1-coord[cnt][0])*(x1-coord[cnt][0])+(y1-coord[cnt][1])*(y1-coord[cnt][1]);
                        if (dist<minDist) { minDist=dist; sel=cnt;}
                }   

            } else {
                // After any click while a point is selected, sel stays -1, so only a left click
                // moves the point but every click clears the selection.
                if (e.getButton()==MouseEvent.BUTTON1) {
                    // move the selected control point and recalculate the registration
                    coord[im1.getSelected()][0] = x1;
                    coord[im1.getSelected()][1] = y1;

                    settings.setNewCoord(coord);
                    // Refitting from the original and moved points and storing the result in the
                    // settings affects calculateIm, calculateColourIm and every
                    // RegistrationImage.paint, since each reads the parameters from there.
                    Matrix param = rr.principalWarps(settings.getCoordinates(), settings.getNewCoord());
                    settings.setRegistrationParam(param);

                    im1.setIm(calculateIm());
                   im3.setIm(calculateColourIm());

                }
            }
            
            // im3 is not given the selection, so its marks stay red.
            im1.setSelected(sel);  
            im2.setSelected(sel);
          
            im1.repaint();


            im2.repaint();
            im3.repaint();
        }
         
         else if (str.equals("accept")){
            // Closing keeps the accepted parameters, because they were already written into the
            // settings.
            this.dispose();
        }
        
    }
    
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    
    /**
     * rescales the icon
     * @param pan the label containing the image
     * @param scale the scale
     */
   public void rescale(JScrollPane pan, double scale) {
            // Replaces the label's icon with a zoomed copy.
            JLabel l1 = (JLabel)((Container)pan.getComponent(0)).getComponent(0);
            Icon im = l1.getIcon();
            im = zoom((ImageIcon)im,scale,scale); 
            l1.setIcon(im);
     }
   
   /**
    * rescales an image
    * @param imI the image
    * @param width the horizontal scale factor
    * @param height the vertical scale factor
    * @return the rescaled image
    */
    public static ImageIcon zoom(ImageIcon imI, double width, double height) {
        Image source=imI.getImage();
        // The target size is truncated; for example, 200x100 scaled by 1.5 gives 300x150.
        // TYPE_INT_RGB drops any alpha channel.
        BufferedImage dest=new BufferedImage((int)(imI.getIconWidth()*width),(int)(imI.getIconHeight()*height),BufferedImage.TYPE_INT_RGB);
        AffineTransform ta=new AffineTransform();
        ta.scale(width,height);
        Graphics2D g2d=dest.createGraphics();
        g2d.drawImage(source,ta,null);
        g2d.dispose();
        return new ImageIcon(dest);
    }
    
    /**
     * calculates the registered image
     * @return the image
     */
    public final Image calculateIm() {
        // Warps the first image's pixels with the current parameters and writes them into a
        // duplicate of niReg, so niReg itself is left unchanged.
        int[][] registered = rr.register(settings.getRegistrationParam(), imgReg.getProcessor().getIntArray(), niReg.getProcessor().getIntArray(), settings.getCoordinates());
        ImagePlus tmp = niReg.duplicate();
        tmp.getProcessor().setIntArray(registered);
        return tmp.getImage();
    }
    
    
    /**
     * calculates an image, the green component is the registered image, blue the niReg.
     * @return the colour image
     */
     public final Image calculateColourIm() {
        // The colour image starts from a contrast-equalized copy of niReg converted to RGB, so all
        // three channels begin equal.
        int[][] registered = rr.register(settings.getRegistrationParam(), imgReg.getProcessor().getIntArray(), niReg.getProcessor().getIntArray(), settings.getCoordinates());
        ImagePlus tmp = niReg.duplicate();
        tmp.getProcessor().setIntArray(registered);
        ImagePlus tmp2 = niReg.duplicate();
       
        ContrastEnhancer ce = new ContrastEnhancer();
        ce.equalize(tmp2);
        FloatProcessor fp2 = (FloatProcessor) niReg.getProcessor().convertToFloat();
        ColorProcessor ip =  (ColorProcessor)tmp2.getProcessor().convertToRGB();
        FloatProcessor fp1 = (FloatProcessor) tmp.getProcessor().convertToFloat();
        // Channel 1 (green) is replaced by the registered image and channel 2 (blue) by the
        // unequalized niReg; red keeps the equalized second image.
        ip.setPixels(1, fp1);
        ip.setPixels(2, fp2);
        
        tmp2.setProcessor(ip);
        
        return tmp2.getImage();
    }

}
