/*
 * A non-opaque, borderless panel that lays out its children with a GridBagLayout through one
 * shared constraints object. The insets, anchor, fill and weight setters change that object or the
 * weight fields. Every placement copies the current cursor, span and weights into it in
 * constraintsAt before adding, so a setting holds for all later adds until it is changed. add
 * moves a cursor one cell along x or y, placeAt sets the cursor directly, and the remaining public
 * methods forward to these.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A transparent panel that places its components with a GridBagLayout.
 */
public class GridBagPanel extends JPanel {

    /**
     * Reused for every add; GridBagLayout copies the constraints when a component is added, so
     * changing this object later does not move components already placed.
     */
    public GridBagConstraints constraints;

    /**
     * Copied into the constraints on each placement; the default of 1.0 lets every cell share
     * extra space.
     */
    public double weightX = 1.0d, weightY = 1.0d;

    // sequence 0 advances along x on add, any other value along y
    public int gridX = 0, gridY = 0, sequence = 0;

    public GridBagPanel() {
        super();
        
        this.constraints = new GridBagConstraints();
        this.constraints.fill = GridBagConstraints.BOTH;
        this.constraints.anchor = GridBagConstraints.CENTER;
        this.setInsets(0, 0, 0, 0);
        super.setLayout(new GridBagLayout());
        super.setBorder(BorderFactory.createEmptyBorder());
        super.setOpaque(false);
    }

	    /**
	     * Adds a component in the next cell.
	     */

	    public final Component add(Component component) {

            // The cursor moves before placing, so the first add on a new panel with sequence 0
            // lands at gridx 1, gridy 0, not at 0, 0.
            if (sequence == 0)
                gridX++;
            else gridY++;
            
            super.add(component, constraintsAt(1, 1));

	        return component;
	    }

    public final void placeAt(Component c, int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
        super.add(c, constraintsAt(1, 1));
    }

	    public final void placeAt(Component component, int gridX, int gridY, int gridwidth, int gridheight) {
	    	
	        // -1 means the span runs to the end of the row or column; e.g. placeAt(c, 0, 2, -1, 1)
	        // fills row 2 from column 0 onward.
	        if(gridwidth == -1) gridwidth = GridBagConstraints.REMAINDER;
	        if(gridheight == -1) gridheight = GridBagConstraints.REMAINDER;
	        
	        this.gridX = gridX;
	        this.gridY = gridY;
            super.add(component, constraintsAt(gridwidth, gridheight));
	    }

    /**
     * Returns the shared object itself after loading the cursor, span and weights into it.
     */
    private final GridBagConstraints constraintsAt(int gridWidth, int gridHeight) {
        this.constraints.gridx = this.gridX;
        this.constraints.gridy = this.gridY;
        this.constraints.gridwidth = gridWidth;
        this.constraints.gridheight = gridHeight;
        this.constraints.weightx = this.weightX;
        this.constraints.weighty = this.weightY;
        return this.constraints;
    }

    public final void setInsets(int inset) {
        this.setInsets(inset, inset, inset, inset);
    }

    public final void setInsets(int horz, int vert) {
        this.setInsets(horz, vert, horz, vert);
    }
    
    /**
     * The order is top, left, bottom, right, so setInsets(horz, vert) puts horz above and below
     * and vert at the sides.
     */
    public final void setInsets(int top, int left, int bottom, int right) {
        this.constraints.insets = new Insets(top, left, bottom, right);
    }

    public final void setAnchor(int anchor) {
        this.constraints.anchor = anchor;
    }
    
    public final void setFill(int fill) {
        this.constraints.fill = fill;
    }
    
    public final void setWeight(double weight) {
        this.setWeight(weight, weight);
    }
    
    public final void setWeight(double weightX, double weightY) {
        this.weightX = weightX;
        this.weightY = weightY;
    }
    public final void placeSpanAt(Component c, int gridX, int gridY, int gridwidth, int gridheight) {
        placeAt(c, gridX, gridY, gridwidth, gridheight);
    }

    public final void setPadding(int inset) {
        this.setInsets(inset);
    }

    public final void setPaddingXY(int padX, int padY) {
        this.setInsets(padX, padY);
    }

    public final void setWeights(double weightX, double weightY) {
        this.setWeight(weightX, weightY);
    }
    public final void addComponent(Component c, int gridX, int gridY) {
        placeAt(c, gridX, gridY);
    }

    public final void addComponentSpan(Component c, int gridX, int gridY, int gridwidth, int gridheight) {
        placeAt(c, gridX, gridY, gridwidth, gridheight);
    }
}
