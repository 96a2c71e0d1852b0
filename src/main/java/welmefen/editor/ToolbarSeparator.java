package welmefen.editor;

import java.awt.Component;
import java.awt.Container;

/** PLACEHOLDER */
public class ToolbarSeparator extends Component {
    public ToolbarSeparator(int width, Container owner) { }
}
