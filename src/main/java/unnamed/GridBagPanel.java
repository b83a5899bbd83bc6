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

    public GridBagConstraints Grid;

    public double weightX = 1.0d, weightY = 1.0d;

    // sequence 0 advances along x on add, any other value along y
    public int gridX = 0, gridY = 0, sequence = 0;

    public GridBagPanel() {
        super();
        
        this.Grid = new GridBagConstraints();
        this.Grid.fill = GridBagConstraints.BOTH;
        this.Grid.anchor = GridBagConstraints.CENTER;
        this.setInsets(0, 0, 0, 0);
        super.setLayout(new GridBagLayout());
        super.setBorder(BorderFactory.createEmptyBorder());
        super.setOpaque(false);
    }

	    /**
	     * Adds a component in the next cell.
	     */

	    public final Component add(Component LayoutComponent) {

            if (sequence == 0)
                gridX++;
            else gridY++;
            
            super.add(LayoutComponent, constraintsAt(1, 1));

	        return LayoutComponent;
	    }

    public final void placeAt(Component c, int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
        super.add(c, constraintsAt(1, 1));
    }

	    public final void placeAt(Component LayoutComponent, int gridX, int gridY, int gridwidth, int gridheight) {
	    	
	        if(gridwidth == -1) gridwidth = GridBagConstraints.REMAINDER;
	        if(gridheight == -1) gridheight = GridBagConstraints.REMAINDER;
	        
	        this.gridX = gridX;
	        this.gridY = gridY;
            super.add(LayoutComponent, constraintsAt(gridwidth, gridheight));
	    }

    private final GridBagConstraints constraintsAt(int gridWidth, int gridHeight) {
        this.Grid.gridx = this.gridX;
        this.Grid.gridy = this.gridY;
        this.Grid.gridwidth = gridWidth;
        this.Grid.gridheight = gridHeight;
        this.Grid.weightx = this.weightX;
        this.Grid.weighty = this.weightY;
        return this.Grid;
    }

    public final void setInsets(int inset) {
        this.setInsets(inset, inset, inset, inset);
    }

    public final void setInsets(int horz, int vert) {
        this.setInsets(horz, vert, horz, vert);
    }
    
    public final void setInsets(int top, int left, int bottom, int right) {
        this.Grid.insets = new Insets(top, left, bottom, right);
    }

    public final void setAnchor(int anchor) {
        this.Grid.anchor = anchor;
    }
    
    public final void setFill(int fill) {
        this.Grid.fill = fill;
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
