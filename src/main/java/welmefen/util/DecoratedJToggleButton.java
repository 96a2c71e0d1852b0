package welmefen.util;

import javax.swing.JToggleButton;
import javax.swing.JToolTip;

/**
 *  Similar to JToggleButton except that the associated tooltip is decorated by the registered tooltip decorator
 */

public class DecoratedJToggleButton extends JToggleButton {

  /**
   * Same decoration rule as the other decorated components, so toggle buttons match their
   * tooltips.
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
