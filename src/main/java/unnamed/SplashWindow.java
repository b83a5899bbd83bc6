/*
 * Shows a small startup window centered on the screen: a dark red panel with line-drawn letter
 * shapes, the title text and a progress line. The static artwork is rendered once into an
 * offscreen image on the first paint. Later paints only extend the progress line on that image and
 * copy it to the screen. setProgress and increment change the count and request a repaint.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Window;

public class SplashWindow extends Window {
	
	public SplashWindow(int maxProgress) {
		// A Window needs an owner, so a new Frame that is never shown fills that role.
		super(new Frame("MM3-WebAssistant"));
		try {
			// The bar length is the title's pixel width plus 32, with 76 used if measuring fails;
			// that case gives 108 and a window 128 pixels wide.
			textWidth = getFontMetrics(titleFont).stringWidth("WebAssistant");
		} catch (Exception e) {
			textWidth = 76;
		}
		textWidth += 32;
		this.windowWidth = textWidth + 20;
		// Pixels per progress step, so progress equal to maxProgress draws a line textWidth long;
		// for example, 108 over 54 gives 2.
		this.scale = (float)textWidth / maxProgress;
		setSize(this.windowWidth, 50);
		Dimension dim = getToolkit().getScreenSize();
		// Centers the 50-pixel-high window and clamps it to the top-left corner when the screen is
		// smaller.
		int x = (dim.width >> 1) - (windowWidth >> 1);
		int y = (dim.height >> 1) - 25;
		if(x < 0) {x = 0;}
		if(y < 0) {y = 0;}
		setLocation(x, y);
	}

	public final void close() {
		dispose();
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if(offscreenImage == null) {
			g.setColor(brandColor);
			g.fillRect(0, 0, windowWidth, 50);
			offscreenImage = createImage(windowWidth, 50);
			offscreenGraphics = (Graphics2D)offscreenImage.getGraphics();
			Graphics2D og = offscreenGraphics;
			og.setColor(brandColor);
			og.fillRect(0, 0, windowWidth, 50);
			og.setColor(Color.white);
			drawLetterW(og, 10, 10);
			drawLetterW(og, 10, 22);
			drawLetterT(og, 24, 10);
			og.setFont(titleFont);
			og.drawString("WebAssistant", 42, 31);
			og.setStroke(outlineStroke);
		}
		// The line is drawn onto the kept image with the 2-pixel stroke, so earlier progress stays
		// visible.
		if(offscreenGraphics != null) {
			int line = (int)(scale * progress);
			offscreenGraphics.drawLine(10, 39, 10 + line, 39);
			g.drawImage(offscreenImage, 0, 0, this);
		}
	}

	/**
	 * Skipping the default background clear means repaints draw straight over the window.
	 */
	public final void update(Graphics g) {paint(g);}

	private final void drawLetterW(Graphics g, int startx, int starty) {
		int fromy = starty + 3;
		int toy = starty + 9;
		// Each line starts at the top row while x steps right by one, and the lower ends alternate
		// between starty+9 and starty+3.
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx++, fromy);
		g.drawLine(startx, starty, startx++, fromy);
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx++, fromy);
		g.drawLine(startx, starty, startx++, fromy);
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx++, toy);
		g.drawLine(startx, starty, startx, toy);
	}

	private final void drawLetterT(Graphics g, int startx, int starty) {
		g.drawLine(startx + 2, starty, startx + 8, starty);
		g.drawLine(startx + 2, starty + 1, startx + 8, starty + 1);
		g.drawLine(startx + 5, starty, startx + 5, starty + 11);
		g.drawLine(startx + 6, starty, startx + 6, starty + 11);
		g.drawLine(startx + 7, starty, startx + 7, starty + 21);
		g.drawLine(startx + 8, starty, startx + 8, starty + 21);
		g.drawLine(startx, starty + 10, startx + 8, starty + 10);
		g.drawLine(startx, starty + 11, startx + 8, starty + 11);
		g.drawLine(startx, starty + 20, startx + 8, starty + 20);
		g.drawLine(startx, starty + 21, startx + 8, starty + 21);
	}

	public final void increment() {setProgress(this.progress + 1);}
	
	public final void setProgress(int progress) {
		this.progress = progress;
		repaint();
	}
	
	public int progress;
	public Graphics2D offscreenGraphics;
	public Image offscreenImage; 
	public float scale;
	public final static Stroke outlineStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	public final static Font titleFont = new Font("Hevetica", Font.PLAIN, 15);
	public final static Color brandColor = new Color(153, 0, 0);
	public int textWidth;
	public int windowWidth = 130;
}
