package welmefen.util;

import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 *  Similar to JButton except that the associated tooltip is decorated by the registered tooltip decorator
 */

public class DecoratedJButton extends JButton {

  /**
   * The decorator is fetched again for the call; a null decorator leaves the default tooltip.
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
