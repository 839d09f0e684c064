/*
 * Draws an RGB image scaled by a zoom factor, with the segmentation labels optionally overlaid in
 * colours taken from SegmentationCheckFrame's table. The segmentation processor is held by
 * reference, so edits made through getSeg appear on the next paint. setScale resizes the component
 * and repaints, while setView only stores the mode and leaves repainting to the caller.
 */
import ij.process.ImageProcessor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class SegmentationImage extends Component{
	private Image im;
	private ImageProcessor seg;
	private SettingContainer2 settings;
	private double scale;
	private boolean show;
	private int view;// 0=segmentation, 1=transparent segmentation, 2=image only
	public SegmentationImage (Image im, SettingContainer2 settings,double scale, ImageProcessor seg){
		this.im=im;
		this.settings=settings;
		this.scale=scale;
		// Preferred size is the image size times the zoom, so the enclosing scroll pane can size
		// its scroll bars.
		setPreferredSize(new Dimension((int)(im.getWidth(this)*scale),(int)(im.getHeight(this)*scale)));
		show=true;
		this.seg=seg;
		view=0;
	}
	@Override
	public void paint(Graphics g){
		// draws the image and, unless view is 2, the coloured segmentation over it
		Graphics2D gr = (Graphics2D)g;
		// Nearest-neighbour scaling keeps each label pixel a sharp square when zoomed.
		AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
		AffineTransformOp aop = new AffineTransformOp(at,
                AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		BufferedImage bi2 = new BufferedImage(im.getWidth(this), im.getHeight(this), 
                BufferedImage.TYPE_INT_RGB);
		Graphics2D big = (Graphics2D) bi2.getGraphics();
		BufferedImage s2=seg.getBufferedImage();// the segmentation
		// s is the coloured overlay, built at the image's native size.
		BufferedImage s=new BufferedImage(im.getWidth(this), im.getHeight(this),BufferedImage.TYPE_INT_RGB);
		big.drawImage(im,  0, 0, null);
		if(view<2){
			Color color=new Color(0,0,0);
			int[][] table=SegmentationCheckFrame.getColourTable();// set the segmentation colours based on table
			for(int i=0;i<im.getHeight(null);i++){
				for(int j=0;j<im.getWidth(null);j++){
					// Pixels whose segmentation renders as black copy the image pixel, which needs
					// im to be a BufferedImage for this cast.
					if(s2.getRGB(j, i)==color.getRGB()){
						s.setRGB(j, i, ((BufferedImage)im).getRGB(j, i));
					}
					else{
						int [] rgb=table[seg.getPixel(j, i)];
						Color c=new Color(rgb[0],rgb[1],rgb[2]);
						s.setRGB(j, i, c.getRGB());
					}
				}
			}
			// In view 1 the overlay is blended at half opacity, so the image shows through the
			// label colours.
			if(view==1){
				AlphaComposite ac = 
					AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
				big.setComposite(ac);
			}
			big.drawImage(s,0, 0, null);
		}
		// Scaling happens only in this last draw, so all blending is done at native resolution.
		gr.drawImage(bi2,aop, 0,0);
	}
	public double getScale() {
		return scale;
	}
	/**
	 * Both the preferred size and the actual size are updated, so the component grows or shrinks
	 * right away.
	 */
	public void setScale(double scale) {
		this.scale = scale;
		setPreferredSize(new Dimension((int)(im.getWidth(this)*scale),(int)(im.getHeight(this)*scale)));
		setSize(new Dimension((int)(im.getWidth(this)*scale),(int)(im.getHeight(this)*scale)));
		repaint();
	}
	public void swapShow(){
		show=!show;
	}
	public void setIm(Image im){
		this.im=im;
	}
	public ImageProcessor getSeg() {
		return seg;
	}
	public void setSeg(ImageProcessor seg) {
		this.seg = seg;
	}
	public int getView() {
		return view;
	}
	public void setView(int view) {
		this.view = view;
	}
}
