package welmefen.editor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import welmefen.app.StyleEditorPanel;

/**
 * This class depicts an AncestorLabel in a panel for placing in StyleEditorPanel
 */
public class AncestryPanel extends JPanel {
    /**
     * This panel holds a single AncestorLabel that stretches horizontally.
     */
    private AncestorLabel ltree;
    private StyleEditorPanel editorPanel;

    /**
     * Creates an AncestryPanel for a specified StyleEditorPanel.
     * 
     * @param panel the main StyleEditorPanel used by this panel
     * @param aColor a color (not used)
     */
    public AncestryPanel(StyleEditorPanel panel, Color aColor) {
        editorPanel = panel;

        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gbag);

        // The foreground is set to black because AncestorLabel uses it for normal labels and
        // separators.
        ltree = new AncestorLabel(editorPanel);
        ltree.setForeground(Color.black);

        // The label gets 6 pixels of right inset, is anchored west, and takes all extra width
        // through weightx 1.0.
        c.insets = new Insets(0, 0, 0, 6);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;

        gbag.setConstraints(ltree, c);
        add(ltree);
    }

    /**
     * Gets the AncestorLabel in this AncestryPanel.
     * 
     * @return returns the AncestorLabel
     */
    public AncestorLabel getAncestry () {return ltree;}
}
