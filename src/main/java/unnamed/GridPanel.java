package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A non-opaque panel that places children with one shared GridBagConstraints; the settings below
 * apply only to components added afterwards.
 */
public class GridPanel extends JPanel {



  public GridBagConstraints constraints;

  public double weightX = 1;
  public double weightY = 1;

  /**
   * add() advances the position before placing, so the first add() lands at x 1, or at y 1 when
   * axisMode is not 0.
   */
  public int gridX = 0;
  public int gridY = 0;
  public int axisMode = 0; // horizontal y is not incremented



  public GridPanel() {
    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.CENTER;
    setInsets(0, 0, 0, 0);

    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder());
    setOpaque(false);
  }

    public final Component add(Component c) {
        if (axisMode == 0) {
            gridX++;
        } else {
            gridY++;
        }
        // One constraints object can be reused because GridBagLayout keeps a copy for each
        // component.
        add(c, configureCell(1, 1));
        return c;
    }
    /**
     * Adds a component at the given position no matter if it was placed correctly before or not.
     */
    public final void addAt(Component c, int x, int y) {
        // The position stays set, so later add() calls continue from here.
        this.gridX = x;
        this.gridY = y;
        add(c, configureCell(1, 1));
    }

    public final void addAt(Component c, int x, int y, int width, int height) {
        // RELATIVE becomes REMAINDER, so the cell runs to the end of its row or column.
        if (width == GridBagConstraints.RELATIVE)
            width = GridBagConstraints.REMAINDER;

        if (height == GridBagConstraints.RELATIVE)
            height = GridBagConstraints.REMAINDER;

        this.gridX = x;
        this.gridY = y;
        super.add(c, configureCell(width, height));
    }

    private GridBagConstraints configureCell(int width, int height) {
        constraints.gridx = gridX;
        constraints.gridy = gridY;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.weightx = weightX;
        constraints.weighty = weightY;
        
        return constraints;
    }

    public final void paintComponent(Graphics g) {
        // Draws a resize grip of three diagonal ridges in the bottom-right corner: a white line at
        // 13, 9 and 5 pixels, each with two dark gray lines just inside it.
        int w = getWidth(), h = getHeight();
        g.setColor(Color.WHITE);
        g.drawLine(w-13, h, w, h-13);
        g.drawLine(w-9, h, w, h-9);
        g.drawLine(w-5, h, w, h-5);

        g.setColor(Color.DARK_GRAY);
        g.drawLine(w-12, h, w, h-12);
        g.drawLine(w-11, h, w, h-11);
        g.drawLine(w-8, h, w, h-8);
        g.drawLine(w-7, h, w, h-7);
        g.drawLine(w-4, h, w, h-4);
        g.drawLine(w-3, h, w, h-3);
    }



  /**
   * Set the insets of the next added components.
   * @param insets int
   */
  public final void setInsets(int insets) {
    setInsets(insets, insets, insets, insets);
  }

  public final void setInsets(int topInset,
                           int leftInset,
                           int bottomInset,
                         int rightInset) {
    constraints.insets = new Insets(topInset, leftInset, bottomInset, rightInset);
  }

  /**
   * Set the anchor of the next added components.
   * @param anchor int which one of GridBagConstraints' anchors
   */
  public final void setAnchor(int anchor) {
    constraints.anchor = anchor;
  }

  /**
   * Set the fill of the next added components.
   * @param fill int which one of GridBagConstraints' fills HORIZONTAL, VERTICAL, BOTH, NONE
   */
  public final void setFill(int fill) {
    constraints.fill = fill;
  }

  public final void setWeight(double weight) {
      setWeight(weight, weight);
  }

  public final void setWeight(double weightX, double weightY) {
      this.weightX = weightX;
      this.weightY = weightY;
  }

}
