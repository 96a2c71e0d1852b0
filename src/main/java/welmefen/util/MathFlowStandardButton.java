package welmefen.util;

import java.net.URL;

import javax.swing.ImageIcon;

import welmefen.resources.Messages;

/**
 * Implementation of <code>FixedSizeButton</code> that sets the name and icon
 * of "OK" and "Cancel" buttons.
 *
 */
public class MathFlowStandardButton extends FixedSizeButton {

    /**
     * Keeps the untranslated key so the "OK"/"Cancel" tests still work when the displayed text is
     * translated.
     */
    private String label;

    private final static String OK_BUTTON_NAME = "mfOKButton";

    private final static String CANCEL_BUTTON_NAME = "mfCancelButton";

    /**
     * Creates a standard button for use within applets/applications.
     * @param s String that contains the type of button.  "OK" and "Cancel"
     *          get a component name and an icon if one is found.
     */
    public MathFlowStandardButton(String s) {

        // The caption is looked up through Messages, while the comparisons below use the raw
        // string s.
        super(Messages.getString(s));
        label = s;
        updateNameAndIcon();
    }

    /**
     * Any other label gets neither a component name nor an icon. The system class loader is
     * searched, not this class's loader.
     */
    private void updateNameAndIcon() {

        if (label.equals("OK")) {
            super.setName(OK_BUTTON_NAME);
        } else if (label.equals("Cancel")) {
            super.setName(CANCEL_BUTTON_NAME);
        }

		/* Add button icons if present */
        ImageIcon icon = null;
        URL imgURL = null;
        // The image types are tried in order PNG, GIF, JPG, and the first one found wins.
        if (label.equals("OK")) {
			/* Try PNG file first */
            imgURL =
                ClassLoader.getSystemResource(
                    "mfOKButton.png");
			/* Try GIF file second */
            if (imgURL == null) {
                imgURL =
                    ClassLoader.getSystemResource(
                        "mfOKButton.gif");
            }
			/* Try JPG file last */
            if (imgURL == null) {
                imgURL =
                    ClassLoader.getSystemResource(
                        "mfOKButton.jpg");
            }
            // When no image is found the button keeps its text only.
            if (imgURL != null) {
                icon = new ImageIcon(imgURL);
                setIcon(icon);
            }
        } else if (label.equals("Cancel")) {
			/* Try PNG file first */
            imgURL =
                ClassLoader.getSystemResource(
                    "mfCancelButton.png");
			/* Try GIF file second */
            if (imgURL == null) {
                imgURL =
                    ClassLoader.getSystemResource(
                        "mfCancelButton.gif");
            }
			/* Try JPG file last */
            if (imgURL == null) {
                imgURL =
                    ClassLoader.getSystemResource(
                        "mfCancelButton.jpg");
            }
            if (imgURL != null) {
                icon = new ImageIcon(imgURL);
                setIcon(icon);
            }
        }
    }
}
