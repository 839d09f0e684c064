/*
 * Scores how round one labelled object in an integer mask is as 4π·area/perimeter², where the
 * perimeter counts object pixels with fewer than eight same-label neighbours; each call also
 * widens the running min and max.
 */
import ij.ImagePlus;

public class StockinessMeasurer implements ImageMeasurement{
	private SettingContainer2 settings;
	private double min;
	private double max;
	public StockinessMeasurer(SettingContainer2 settings){
		this.settings=settings;
		// Starts high so the first result replaces it.
		min=1000000000;
		max=0;
	}
	public double getMax(){
		return max;
	}
	public double getMin(){
		return min;
	}
	public double measure(int mask[][], int ind){
		int nb=0;
		double perimeter=0;
		int area=0;
		double sqrt2=Math.sqrt(2.0);
		// The outer row and column are skipped, so their pixels never count.
		for(int cntx=1; cntx<mask.length-1; cntx++)
		for(int cnty=1; cnty<mask[0].length-1; cnty++){
			nb=0;
			if(mask[cntx][cnty]==ind){
				area++;
				//4 neighbours that belong to the same object
				nb+=mask[cntx-1][cnty]==ind?1:0;
				nb+=mask[cntx][cnty-1]==ind?1:0;
				nb+=mask[cntx][cnty+1]==ind?1:0;
				nb+=mask[cntx+1][cnty]==ind?1:0;
				//diagonal neighbours
				nb+=mask[cntx+1][cnty+1]==ind?1:0;
				nb+=mask[cntx+1][cnty-1]==ind?1:0;
				nb+=mask[cntx-1][cnty+1]==ind?1:0;
				nb+=mask[cntx-1][cnty-1]==ind?1:0;
				// A 3x3 square gives area 9 and perimeter 8, so res is about 1.77.
				if(nb<8)
					perimeter++;
			}
		}
		//circularity: 4*pi*area/perimeter^2
		double res=4*Math.PI*area/(perimeter*perimeter);
		// An absent label gives 0/0, which is NaN; NaN fails both tests, so min and max stay
		// unchanged.
		if(res>max){
			max=res;
		}
		if(res<min){
			min=res;
		}
		return res;
	}
	/**
	 * The image is ignored.
	 */
	public double measure(int mask[][],int ind, ImagePlus im){
		return measure(mask, ind);
	}
}
