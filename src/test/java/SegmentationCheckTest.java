/*
 * Drives the segmentation check window: checks the object list's names and colours, paints two
 * pixels to plant 2 with a click and a drag, and checks that Accept ends the command and leaves
 * the painting in the label image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

public class SegmentationCheckTest {

    @Test
    public void paintsPixelsToTheChosenPlantUntilAccept() throws Exception {
        ByteProcessor labelIp = new ByteProcessor(60, 40);
        labelIp.setValue(1);
        labelIp.fillOval(5, 5, 15, 15);
        labelIp.setValue(2);
        labelIp.fillOval(35, 10, 15, 20);
        ImagePlus labels = new ImagePlus("seglabels", labelIp);
        ImagePlus img = new ImagePlus("segimage", new ByteProcessor(60, 40));
        img.show();
        labels.show();
        Thread command = Gui.run("Check segmentation", "image=segimage label=seglabels plants=2");
        SegmentationCheckFrame frame = Gui.frame(SegmentationCheckFrame.class);
        JComboBox box = (JComboBox) Gui.find(frame, "Object");
        // Three entries for the two plants.
        assertEquals(3, box.getItemCount());
        // Entry 2 must show the name and the colour-table row of index 2.
        JLabel entry = (JLabel) box.getRenderer().getListCellRendererComponent(new JList(), 2, 2, false, false);
        assertEquals("rosette 2", entry.getText());
        int[] colour = SegmentationCheckFrame.getColourTable()[2];
        assertEquals(new Color(colour[0], colour[1], colour[2]), entry.getBackground());
        box.setSelectedIndex(2);
        // the first brush sets single pixels; clicks and drags paint
        Gui.click(frame, "im1", 25, 30);
        Gui.mouse(Gui.find(frame, "im1"), MouseEvent.MOUSE_DRAGGED, 10, 12);
        // The command thread keeps waiting while the window is open.
        assertTrue(command.isAlive());
        Gui.click(frame, "Accept", 5, 5);
        command.join(5000);
        assertTrue(!command.isAlive());
        assertTrue(!frame.isDisplayable());
        assertEquals(2, labels.getProcessor().get(25, 30));
        assertEquals(2, labels.getProcessor().get(10, 12));
        // Neighbours of the painted pixels keep their labels, so the brush set only single pixels.
        assertEquals(1, labels.getProcessor().get(12, 14));
        assertEquals(0, labels.getProcessor().get(26, 30));
        img.close();
        labels.close();
    }
}
