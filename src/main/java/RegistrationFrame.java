import ij.ImagePlus;
import ij.gui.GUI;
import ij.plugin.ContrastEnhancer;
import ij.plugin.frame.PlugInFrame;
import ij.process.ImageProcessor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * the RegistrationFrame is a frame which helps to register two images. The user can choose control points which will be used by
 * the registration method. The images will be shown and points can be added on the images by clicking. a rectangle with a number will be shown and the
 * number coresponds with the number of the point on the other image which needs to be clicked. When the registration is started the processing frame will pop up.
 */
public class RegistrationFrame extends PlugInFrame implements MouseListener, PropertyChangeListener{
    private SettingContainer2 settings;
  
    private Button bu1;
    
    private int landmarks1,landmarks2;
  
    private double[][] coordinates;
    private double[][] newCoord;
    private int[][] im1,im2;
    private int offsetX, offsetY;
    private boolean firstBigW, firstBigH;
    
    private JProgressBar progressBar;
    private JFrame frame;
    
    private ImagePlus imgReg, niReg;
    
    
    /**
     * constructs the RegistrationFrame
     * 
     * @param settings the settings
     * @param imgReg the first image
     * @param niReg the second image
     */
    public RegistrationFrame(SettingContainer2 settings,  ImagePlus imgReg, ImagePlus niReg) {
        super("Image registration");

        
        // Two rows: the image pair on top, the start button below.
        setLayout(new GridLayout(2,2));
        this.settings= settings;
        JPanel pan = new JPanel();
        pan.setLayout(new GridLayout(1,2));
        Image ima1 = imgReg.getImage(); 
        ImageIcon icon1 = new ImageIcon(ima1); 
        
        int w1 = icon1.getIconWidth();
        int h1 = icon1.getIconHeight();
        JScrollPane lab1 = new JScrollPane(new JLabel(icon1));
        lab1.setName("im1");
        lab1.addMouseListener(this);
        pan.add(lab1);
        Image ima2 = niReg.getImage();
        ImageIcon icon2 = new ImageIcon(ima2);
        int w2 = icon2.getIconWidth();
        int h2 = icon2.getIconHeight();
        
        // Offsets are half the size difference and firstBigW/firstBigH record which image is
        // larger; widths 500 and 400 give offsetX 50.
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
        
        
        JScrollPane lab2 = new JScrollPane(new JLabel(icon2));
        lab2.setName("im2");
        lab2.addMouseListener(this);
        pan.add(lab2);
         
        add(pan);
        //Buttons
        bu1 = new Button("Start registration");
        bu1.setEnabled(false);
        bu1.setName("start");
        bu1.addMouseListener(this);
        add(bu1);
        
        validate();
        pack();
        GUI.center(this);
        show();
        landmarks1 =0;
        landmarks2 = 0;
        // Exactly 16 control points per image; they are paired by click order.
        coordinates= new double[16][2];
        newCoord = new double[16][2];
        im1 = settings.getRoot().getImage().getProcessor().getIntArray();
        im2 = settings.getRoot().getNi().getProcessor().getIntArray();
        this.imgReg =imgReg;
        this.niReg = niReg;
        
    }
    
    /**
     * listens to mouse click
     * @param e the mouseevent
     */
   public void mouseClicked(MouseEvent e) {
        Component bu = e.getComponent();
        String str = bu.getName();
        if (str.equals("im1")) {
            // Clicks after the 16th point are ignored.
            if (landmarks1<16) {
                int offX, offY;
                // The offset is subtracted here only when the flag is false; for the second image
                // only when it is true. The x offset follows firstBigW and the y offset firstBigH.
                if (firstBigW) {
                    offX=0;
                } else {
                    offX = offsetX;
                }
               if (firstBigH) {
                    offY=0;
                } else {
                    offY = offsetY;
                }
                // Coordinates are relative to the scroll pane, since the listener is on the pane
                // and not on the label; the scroll position turns them into image coordinates.
                int x1 = e.getX();
                int y1 = e.getY();
                Point view = ((JScrollPane) bu).getViewport().getViewPosition();
                // Marks drawn through getGraphics are not kept and vanish when the component
                // repaints.
                Graphics gr = bu.getGraphics();
                gr.setColor(Color.red);
                gr.drawRect(x1,y1,1,1);
                gr.drawRect(x1-3,y1-3,7,7);
                // Labels count from 1, so point k here pairs with point k on the other image.
                gr.drawString(""+(landmarks1+1), x1+4, y1-4);
                coordinates[landmarks1][0]=x1+view.x-offX;  
                coordinates[landmarks1][1]=y1+view.y-offY;  
                landmarks1++;
                // Start is enabled only once both images have all 16 points.
                if (landmarks1==16 && landmarks2==16) {
                    bu1.setEnabled(true);
                }
            }
        } else if (str.equals("im2")) {
            if (landmarks2<16) {
                int offX, offY;
                if (!firstBigW) {
                    offX=0;
                } else {
                    offX = offsetX;
                }
               if (!firstBigH) {
                    offY=0;
                } else {
                    offY = offsetY;
                }
                int x1 = e.getX();
                int y1 = e.getY();
                Point view = ((JScrollPane) bu).getViewport().getViewPosition();
                Graphics gr = bu.getGraphics();
                gr.setColor(Color.red);
                gr.drawRect(x1,y1,1,1);
                gr.drawRect(x1-3,y1-3,7,7);
                gr.drawString(""+(landmarks2+1), x1+4, y1-4);
                newCoord[landmarks2][0]=x1+view.x-offX;  
                newCoord[landmarks2][1]=y1+view.y-offY;  
                landmarks2++;
                if (landmarks1==16 && landmarks2==16) {
                    bu1.setEnabled(true);
                }
            }
       }else if (str.equals("start")){  
            // Only the first image's points go into settings here; newCoord is passed on to the
            // processing window.
            settings.setCoordinates(coordinates);
            // The frame is hidden, not disposed; it is disposed when the worker reports DONE.
            this.setVisible(false);
            createAndShowProcessing( coordinates, newCoord, im1, im2, settings);
        }
    }
    
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    
    /**
     * listens to property changements
     * @param evt the property changment
     */
     public void propertyChange(PropertyChangeEvent evt) {
     if ("progress".equals(evt.getPropertyName())) {
     // Progress events only set 10; the bar is indeterminate, so the value is not shown.
     progressBar.setValue(10);
     } else if ("state".equals(evt.getPropertyName())) {
     // On DONE the progress window closes, the check frame opens and this frame is disposed.
     if (evt.getNewValue().equals(SwingWorker.StateValue.DONE)) {
     progressBar.setValue(100);
      frame.dispose();
    
          new RegistrationCheckFrame(settings,imgReg,niReg,coordinates, newCoord); // shows the registration check screen
          this.dispose();
  
    }
     }
    }
    /**
     * creates and shows the processing window
     * @param coordinates the coordinates of the control points in im1
     * @param newCoord the corresponding control points in im2
     * @param im1 the intensity matrix of im1
     * @param im2 the intensity matrix of im2
     * @param settings the settings
     */
     public void createAndShowProcessing( double[][] coordinates, double[][] newCoord, int[][] im1, int[][] im2, SettingContainer2 settings) {
        //create a progressbar
    
        frame = new JFrame("running...");
        
        frame.setLayout(new GridLayout(2, 1));
      
         JTextArea text = new JTextArea("the registration method is \n calculating the optimal parameters\n This might take several minutes");
         text.setEditable(false);
         frame.add(text);
         
        progressBar = new JProgressBar(0, 100);

        progressBar.setIndeterminate(true);
        frame.add(progressBar);
        
        

        //Display the window.
        frame.pack();
        frame.setVisible(true);
        
        // Edge finding and stretching run on duplicates so the displayed images stay unchanged.
        ImagePlus ipt1 =  imgReg.duplicate();
       
        ImagePlus ipt2 = niReg.duplicate();
        ImageProcessor ip1 = ipt1.getProcessor();
        ImageProcessor ip2 = ipt2.getProcessor();
       
        ip1.findEdges();
        ip2.findEdges();
        ContrastEnhancer ce = new ContrastEnhancer();
        // Stretches contrast with 0.4% of pixels saturated, on the edge maps used for
        // registration.
        ce.stretchHistogram(ip1, 0.4);
        ce.stretchHistogram(ip2, 0.4);
       
        
        //execute the processing
        ProcesRegistration rf = new ProcesRegistration(coordinates,newCoord, ip1.getIntArray(),ip2.getIntArray(),settings,niReg);
        rf.addPropertyChangeListener(this);
        // The worker runs off the event thread; its property changes come back on the event
        // thread.
        rf.execute();
     
        
    }
}
