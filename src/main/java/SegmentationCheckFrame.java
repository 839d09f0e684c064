/*
 * Shows an image with its segmentation labels in a frame and lets the user repaint labels with a
 * brush. The constructor registers this object as listener on the AWT buttons and the
 * SegmentationImage. mouseClicked and mouseDragged dispatch on the component's name: zoom changes
 * the image's scale, Accept sets the flag read through isFinished, and clicks or drags on the
 * image call adjustImage, which writes the chosen label into the segmentation processor that
 * SegmentationImage holds. The radio buttons switch the image's view mode through actionPerformed,
 * and getColourTable supplies the label colours used here and in SegmentationImage.
 */
import ij.ImagePlus;
import ij.gui.GUI;
import ij.plugin.frame.PlugInFrame;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;

public class SegmentationCheckFrame extends PlugInFrame implements MouseListener,MouseMotionListener, ActionListener{ 
	private SettingContainer2 settings;
	private JScrollPane lab1;
	/**
	 * Set to true only by a click on Accept; nothing here sets it back to false.
	 */
	private boolean finished=false;
	private JComboBox box;
	private JComboBox box2;
	private JToggleButton view;
	private SegmentationImage ri1;
	/**
	 * The segmentation processor taken from seg is passed on, not copied, so brush edits change
	 * seg's own processor in place.
	 */
	public SegmentationCheckFrame(SettingContainer2 settings,ImagePlus img, ImagePlus seg){
		super("check segmentation");
		this.settings=settings;
		setLayout(new BorderLayout());
		JPanel panBut=new JPanel();//button panel
		panBut.setLayout(new GridLayout(1,5));
		Button bu1=new Button("Accept");
		bu1.setName("Accept");
		bu1.addMouseListener(this);
		panBut.add(bu1);
		Button bu2=new Button("zoom in");
		bu2.setName("zoomIn");
		bu2.addMouseListener(this);
		panBut.add(bu2);
		Button bu3=new Button("zoom out");
		bu3.setName("zoomOut");
		bu3.addMouseListener(this);
		panBut.add(bu3);
		panBut.add(new JLabel("segment"));// label for the object selction box
		box=new JComboBox();//combobx to select object
		box.setName("Object");
		int[][] table=getColourTable();
		// One name per label from 0 to the plant count, so names[i] describes label i and entry 0
		// is the background.
		String[] names=new String[settings.getPlantCount()+1];
		// Items are added as the integers 0 up to the plant count in order, so the selected index
		// always equals the label value that adjustImage writes.
		box.addItem(0);
		names[0]="background";
		for(int i =1;i<=settings.getPlantCount();i++){// fill it
			names[i]="rosette "+i;
			box.addItem(i);
		}
		ListCellRenderer renderer=new MyCellRenderer(table,names);// shows each entry with its segmentation colour
		box.setRenderer(renderer);
		panBut.add(box);
		
		panBut.add(new JLabel("Brush size"));// brush for painting new areas
		// The shown values run from 1 to 4, but adjustImage passes the selected index, 0 to 3, to
		// getBrush.
		Object[] sizes={new Double(1),new Double(2),new Double(3),new Double(4)};
		box2=new JComboBox(sizes);
		box2.setName("brushSize");
		panBut.add(box2);
		add(panBut,BorderLayout.PAGE_START);
		JPanel pan=new JPanel();
		// The view starts unzoomed at scale 1.0.
		ri1=new SegmentationImage(img.getImage(),settings,1.0,seg.getProcessor());
		ri1.setName("im1");
		ri1.addMouseListener(this);
		ri1.addMouseMotionListener(this);
		// The scroll pane places ri1 inside its viewport, which is why the listeners later reach
		// the image through lab1.getComponent(0).getComponent(0).
		lab1=new JScrollPane(ri1);
		lab1.setPreferredSize(new Dimension(600,600));
		pan.add(lab1);
		add(pan);// put everything together
		
		// add view option buttons
		JPanel panView=new JPanel();
		panView.setLayout(new GridLayout(3,1));
		JRadioButton segmentButton=new JRadioButton("show segmentation");
		JRadioButton segmentAlphaButton=new JRadioButton("show transparent segmentation");
		JRadioButton VISButton=new JRadioButton("show image");
		ButtonGroup group = new ButtonGroup();
		group.add(segmentButton);
		group.add(segmentAlphaButton);
		group.add(VISButton);
		// Matches the view mode 0 that SegmentationImage starts in, so the selected button and the
		// drawing agree from the start.
		segmentButton.setSelected(true);
		segmentButton.addActionListener(this);
		segmentAlphaButton.addActionListener(this);
		VISButton.addActionListener(this);
		segmentButton.setActionCommand("segmentButton");
		segmentAlphaButton.setActionCommand("segmentAlphaButton");
		VISButton.setActionCommand("VISButton");
		panView.add(segmentButton);
		panView.add(segmentAlphaButton);
		panView.add(VISButton);
		add(panView, BorderLayout.EAST);
		validate();
		pack();
		GUI.center(this);
		show();
	}
	/**
	 * Works on a duplicate converted to RGB, so img itself is not changed; any segmentation value
	 * at or above the colour table's length throws ArrayIndexOutOfBoundsException.
	 */
	public final Image calculateIm(ImagePlus img, ImagePlus seg){// paints the segmentation colours onto a copy of the image
		ImagePlus tmp=img.duplicate();// duplicate original image
		ColorProcessor ip=(ColorProcessor)tmp.getProcessor().convertToRGB();
		ImageProcessor segIp=seg.getProcessor();
		int[][] table=getColourTable();// set the segmentation colours based on table
		// cntR walks the x axis across the width and cntC the y axis down the height.
		for(int cntR=0;cntR<ip.getWidth();cntR++){
			for(int cntC=0;cntC<ip.getHeight();cntC++){
				// Label 0 is skipped, so background pixels keep the image's own colour.
				if(segIp.getPixel(cntR,cntC)>0){
					// For example, label 3 becomes table[3], which is {0,255,0}, pure green.
					ip.putPixel(cntR, cntC, table[segIp.getPixel(cntR,cntC)]);
				}
			}
		}
		tmp.setProcessor(ip);
		return tmp.getImage();
	}
	public boolean isFinished(){
		return finished;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		Component source=e.getComponent();
		String name=source.getName();
		if(name.equals("zoomIn")){
			// Component 0 of the scroll pane is its viewport, and the viewport's first child is
			// the SegmentationImage.
			SegmentationImage im1=(SegmentationImage)((Container)lab1.getComponent(0)).getComponent(0);
			double sc=im1.getScale();
			// Zooming in and then out is not exactly reversible: 1.0 times 1.5 times 0.667 gives
			// 1.0005.
			im1.setScale(sc*1.5);
			// Revalidation lets the scroll bars follow the new preferred size set in setScale.
			lab1.revalidate();
		}
		else if(name.equals("zoomOut")){
			SegmentationImage im1=(SegmentationImage)((Container)lab1.getComponent(0)).getComponent(0);
			double sc=im1.getScale();
			im1.setScale(sc*(0.667));
			lab1.revalidate();
		}
		else if(name.equals("Accept")){
			finished=true;
		}
		else if(name.equals("im1")){	
			adjustImage(e);
		}
	}
	public void adjustImage(MouseEvent e){
		// must take zoom into account
		double x1=e.getX()/ri1.getScale();
		double y1=e.getY()/ri1.getScale();
		ImageProcessor seg=ri1.getSeg();
		int[][] brush=getBrush(box2.getSelectedIndex());
		for(int i=0;i<brush.length;i++){
			// The int cast truncates, so any point inside a pixel's zoomed square maps to that
			// pixel before the brush offset is added.
			int px=(int)x1+brush[i][0];
			int py=(int)y1+brush[i][1];
			if(px>=0 && py>=0 && px<seg.getWidth() && py<seg.getHeight()){// skip brush pixels outside the image
				// Writes the label chosen in box, so painting with label 0 erases a region back to
				// background.
				seg.set(px, py, box.getSelectedIndex());
			}
		}
		// Repaints a 41 by 41 area centred on the cursor in component coordinates instead of the
		// whole image.
		ri1.repaint(e.getX()-20, e.getY()-20, 41, 41);
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String command=e.getActionCommand();
		// setView only stores the mode, so the repaint at the end of this method is what makes a
		// change visible.
		SegmentationImage im1=(SegmentationImage)((Container)lab1.getComponent(0)).getComponent(0);
		if(command.equals("segmentButton")){
			im1.setView(0);
		}
		else if(command.equals("segmentAlphaButton")){
			im1.setView(1);
		}
		else if(command.equals("VISButton")){
			im1.setView(2);		
		}
		lab1.revalidate();
		lab1.repaint();
	}
	@Override
	public void mouseDragged(MouseEvent e) {
		Component source=e.getComponent();
		String name=source.getName();
		// Only the image registers a motion listener, so dragging paints continuously with the
		// same brush as a click.
		if(name.equals("im1")){	
			adjustImage(e);
		}
	}
	@Override
	public void mouseMoved(MouseEvent e) {
	}
	/**
	 * Returns (dx,dy) offsets around the cursor pixel: 1 gives a 5-pixel cross, 2 a 13-pixel
	 * diamond of radius 2, 3 a 25-pixel disc reaching 3 pixels along the axes, and any other
	 * value, including index 0, a single pixel.
	 */
	static public int[][] getBrush(int size){
		if(size==1){// circular brush size 1
			int[][] brush={{0,0},{1,0},{0,1},{-1,0},{0,-1}};
			return brush;
		}
		else if(size==2){ // circular brush size 2
			int[][] brush={{0,0},{1,0},{0,1},{-1,0},{0,-1},{2,0},{0,2},{-2,0},{0,-2},{1,1},{-1,1},{-1,-1},{1,-1}};
			return brush;
		}
		else if(size==3){// circular brush size 3
			int[][] brush={{0,0},{1,0},{0,1},{-1,0},{0,-1},{2,0},{0,2},{-2,0},{0,-2},{1,1},{-1,1},{-1,-1},{1,-1},{1,-2},{2,-1}, {2,1},{1,2},{-1,2},{-2,1},{-2,-1},{-1,-2},{0,-3},{3,0},{0,3},{-3,0}};
			return brush;
		}
		else {// default is a brush which sets only pixel
			int[][] brush={{0,0}};
			return brush;	
		}
	}
	/**
	 * Row i holds the {red,green,blue} colour of label i; a new array is built on every call.
	 */
	static public int[][] getColourTable(){ // colours used by segmentation
		int[][] tab={{255,255,255}, {255,153,153},  {204,255,255},  {0,255,0},  {204,51,153}, {0,153,204},  {51,255,204},  {255,51,153}, {51,204,153}, {102,255,0},  {204,102,153},  {153,153,255},  {51,204,204}, {51,51,255}, {0,153,102}, {153,0,204}, {102,153,51}, {255,153,0},  {102,204,153}, {255,204,51}, {255,204,204}, {153,0,0}, {153,204,204},  {153,204,0},  {0,204,255}, {255,0,0},  {51,204,102}, {255,153,102}, {153,102,51}, {255,0,153}, {255,0,102}, {0,0,102},{102,153,153},  {51,102,255},  {153,255,204},  {153,102,255},  {0,51,204}, {204,0,204},  {255,255,51},  {0,102,153},   {204,204,51},   {204,255,102},  {51,51,0},  {204,51,102},   {153,0,153}, {0,255,204},  {255,51,255},  {0,204,0}, {51,51,153}, {102,204,51}, {0,0,51}, {51,0,255}, {0,0,153},  {0,102,102},  {51,255,153}, {0,255,102},  {0,255,51}, {102,204,255},  {51,255,102},  {102,0,0}, {153,0,255},  {204,102,102},  {204,0,0},   {102,0,204},  {255,51,51},  {0,102,204}, {204,102,51},  {255,255,0}, {51,0,51}, {153,51,51},   {51,102,0},  {51,102,204}, {102,0,102}, {102,0,153},   {204,51,51},    {102,51,204},   {102,0,51},  {102,255,51} ,  {51,0,0},   {153,102,153}, {255,102,51},  {255,102,204}, {102,51,0},  {51,153,255}, {102,255,204}, {255,0,51}, {204,255,51}, {0,51,102}, {102,204,0}, {102,51,255}, {204,0,255},   {102,204,102},    {0,153,51},   {255,204,102}, {51,0,102},  {204,153,102}, {255,0,204},  {51,153,51},    {0,204,204},       {102,153,102}, {255,153,51},  {51,204,255}, {204,102,255}, {204,153,204}, {153,153,204}, {0,204,102}, {102,102,153}, {204,0,51}, {0,204,153}, {255,51,204},  {51,102,51},  {153,204,51},  {102,102,255}, {255,102,0}, {102,51,153}, {0,204,51}, {204,51,0}, {0,255,153},  {204,204,0},  {0,153,255},   {255,51,0},   {153,51,0} ,   {51,255,0},  {204,255,0},  {204,102,0},  {255,153,204},  {51,255,255},  {102,255,153},  {255,204,0},  {51,102,102},  {153,102,0},   {153,51,204}, {102,0,255}, {0,153,0}, {51,153,0}, {51,255,51}, {255,153,255}, {255,0,255}, {255,204,255},{204,51,255},  {153,255,255},  {102,153,0},  {51,0,204}, {153,102,102}, {255,255,102},  {102,153,204}, {0,102,0},  {0,51,153}, {102,255,255},  {255,255,204},  {153,255,153},  {255,255,153},  {153,0,102}, {102,153,255},  {153,51,153},  {51,204,51}, {153,0,51}, {102,102,0},  {204,204,255},  {255,51,102},  {0,102,255},  {153,204,102}, {255,204,153},  {0,0,255},  {0,153,153},  {153,51,102},  {153,255,51}, {255,102,153}, {102,255,102},  {204,51,204}, {204,153,0}, {153,255,102},  {0,51,255},  {51,153,102},  {204,102,204},    {51,102,153},   {153,255,0},    {153,153,102},   {51,204,0} , {204,255,204},  {102,51,51}, {0,51,51}, {204,153,255}, {0,255,255},   {51,51,102},   {255,102,102},   {153,102,204},  {51,51,204}, {102,102,204},  {153,51,255},  {153,153,51}, {204,153,51},   {102,51,102}, {51,0,153},  {204,255,153}, {51,153,153},  {102,204,204}, {102,102,51}, {204,204,153},   {153,153,0},    {0,0,204}, {204,0,102},	{153,204,153},    {204,204,102}, {0,51,0},  {0,102,51},  {153,204,255},  {204,153,153}};
		return tab;
		}
}
