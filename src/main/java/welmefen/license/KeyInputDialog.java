package welmefen.license;

import java.awt.Dialog;
import java.awt.Frame;

/** PLACEHOLDER */
public class KeyInputDialog extends Dialog {
    public KeyInputDialog(Frame f, Key key, String s) { super(f); }
}
