package welmefen.license;

import java.awt.Frame;

/** PLACEHOLDER */
public class ExpiredFrame extends Frame {
    public ExpiredFrame() { }
}
