/*
 * Draws each list entry as the name at the entry's index, on the colour of the table row at that
 * index, reusing one label for every cell.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * shows each object of the object box by its name on its segmentation colour
 */
public class MyCellRenderer extends JLabel implements ListCellRenderer{
	private int[][] table;
	private String[] names;
	public MyCellRenderer(int[][] table, String[] names){
		this.table=table;
		this.names=names;
		// Without this a JLabel does not paint its background colour.
		setOpaque(true);
	}
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		int ind=((Integer)value).intValue();
		setText(names[ind]);
		setBackground(new Color(table[ind][0],table[ind][1],table[ind][2]));
		// The 1-pixel empty border keeps text from shifting when the selection border appears.
		setBorder(isSelected ? BorderFactory.createLineBorder(Color.black) : BorderFactory.createEmptyBorder(1,1,1,1));
		return this;
	}
}
