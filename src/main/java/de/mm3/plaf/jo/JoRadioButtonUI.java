/*
 * Provides a Metal-based radio button UI that hands the same shared delegate to every radio button
 * and replaces the standard button listener with an ArmOnHoverListener.
 */
package de.mm3.plaf.jo;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.metal.MetalRadioButtonUI;

import unnamed.ArmOnHoverListener;

public final class JoRadioButtonUI extends MetalRadioButtonUI {

	public final static JoRadioButtonUI INSTANCE = new JoRadioButtonUI();
	
	public static ComponentUI createUI(JComponent b) {
		return INSTANCE;
	}
	
	public final BasicButtonListener createButtonListener(AbstractButton x) {
		return new ArmOnHoverListener(x);
	}

}
