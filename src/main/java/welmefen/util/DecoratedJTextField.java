package welmefen.util;

import javax.swing.JTextField;
import javax.swing.JToolTip;

/**
 *  Similar to JTextField except that the associated tooltip is decorated by the registered tooltip decorator
 */

public class DecoratedJTextField extends JTextField {

  public DecoratedJTextField(int columns) {
    super(columns);
  }

  /**
   * Decorates only when a decorator is registered, otherwise returns the plain Swing tooltip
   * unchanged.
   */
  @Override
  public JToolTip createToolTip() {
    JToolTip toolTip = super.createToolTip();
    if (UIManager.getToolTipDecorator() != null) {
      UIManager.getToolTipDecorator().decorate(toolTip);
    }
    return toolTip;
  }
}
