/*
 * Configures a second editor type on top of the style configuration. It registers editor type 2
 * with HelpInfo, always turns the toolbar option off, and adds ruler and non-MathML UI flags that
 * both default to true.
 */
package welmefen.app;

import welmefen.util.HelpInfo;

public class StructureConfigurationInfo extends StyleConfigurationInfo {
        private boolean ruler = true;
        private boolean includeNonMMLUI = true;
        
        
        /**
         * The superclass constructor runs first and sets editor type 1; this call then overwrites
         * it with 2.
         */
        public StructureConfigurationInfo() {
            HelpInfo.setEditorType(2);
        }
        /**
         * Always false, whatever setIncludeToolbarOption has stored.
         */
        public boolean includeToolbarOption() {
            return false;
        }
        
        public boolean includeRulerOption() {
            return ruler;
        }
        
        public void setIncludeRulerOption(boolean ruler) {
            this.ruler = ruler;
        }

        @Override
        public void setHelp(int type) {
            HelpInfo.setHelpType(type);
        }
        @Override
        public void setHelp(int type, String subHelpValue) {
            HelpInfo.setHelpType(type, subHelpValue);
        }
        
        public boolean includeNonMMLOption() {
            return includeNonMMLUI;
        }
        
        public void setIncludeNonMMLOption(boolean includeNonMMLUI) { 
            this.includeNonMMLUI = includeNonMMLUI;
        }
}
