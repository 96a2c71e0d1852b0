package welmefen.util;

import java.awt.Dimension;

import javax.swing.JButton;

import welmefen.constants.UIConstants;

/**
 * Fixed size button makes the button at least as big as the
 * standard button size in each direction, growing only where
 * its content needs more room.
 *
 */


public class FixedSizeButton extends JButton {
	public FixedSizeButton(String label) {
		super(label);
	}

	public Dimension getPreferredSize() {
		Dimension originalSize = super.getPreferredSize();
		// Each dimension is the larger of the preferred size and BUTTON_SIZE. A label wider but
		// not taller than the standard keeps its width and takes the standard height.
		if ((originalSize.width > UIConstants.BUTTON_SIZE.width) &&
				(originalSize.height > UIConstants.BUTTON_SIZE.height)) {
			return originalSize;
		} else if (originalSize.width > UIConstants.BUTTON_SIZE.width)
			return new Dimension(originalSize.width, UIConstants.BUTTON_SIZE.height);
		else if (originalSize.height > UIConstants.BUTTON_SIZE.height)
			return new Dimension(UIConstants.BUTTON_SIZE.width, originalSize.height);
		else return UIConstants.BUTTON_SIZE;
	}
}
