package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The bar on top of the set-up wizard: slot 1 holds the title of the page,
 * slot 2 an additional note. A click opens the installation help.
 */
public class StatusBar extends JComponent {

    public final JLabel[] labels = new JLabel[3];

    public StatusBar() {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.white);
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
            BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labels[1] = new JLabel(" ");
        labels[1].setFont(labels[1].getFont().deriveFont(14.0f));
        labels[2] = new JLabel("");
        add(BorderLayout.CENTER, labels[1]);
        add(BorderLayout.SOUTH, labels[2]);
    }

    // null clears the slot
    public final void setMessage(int slot, String message) {
        labels[slot].setText(message != null ? message : (slot == 1 ? " " : ""));
        revalidate();
        repaint();
    }

    protected void paintComponent(java.awt.Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
