package welmefen.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * An empty gap of a fixed width between toolbar buttons. It paints nothing, so the owner's
 * background shows through. Its size is set at once, because ConfigToolbar's layout only moves it.
 */
public class ToolbarSeparator extends Component {
    public ToolbarSeparator(int width, Container owner) {
        setSize(width, 1);
        // Minimum, preferred and maximum all equal the fixed size, so a layout asking for any of
        // them gets width by 1.
        setMinimumSize(getSize());
        setPreferredSize(getSize());
        setMaximumSize(getSize());
    }
}
