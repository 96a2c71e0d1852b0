/*
 * Holds the editor's UI configuration flags, each read through an include or get method and
 * written through a matching setter. Every flag defaults to true except allowVersionCheck, which
 * is false, and defaultStyle, which is null. Per-menu-entry inclusion lives in a sparse table
 * where a missing entry counts as included. The constructor and the setHelp methods write into
 * HelpInfo's static state rather than into this object.
 */
package welmefen.app;

import java.util.Hashtable;

import welmefen.util.HelpInfo;

public class StyleConfigurationInfo {
    private boolean toolbarConfig = true;
    private boolean spacebar = true;
    private boolean parenthesesStretchy = true;
    private boolean autoItalic = true;
    private boolean greekUppercase = true;
    private boolean commonFunctions = true;
    private boolean renderDDdoublestruck = true;
    private boolean stylesToolbar = true;
    private boolean windowClosingAsOK = true;
    private String defaultStyle = null;
    private boolean fontFamily = true;
    private boolean allowVersionCheck = false;
    private boolean buttons = true;

    /**
     * Maps menu entry numbers to their inclusion. It holds only entries that were set explicitly;
     * the initial capacity of 10 is just a sizing hint.
     */
    protected Hashtable<Integer, Boolean> menuConfig = new Hashtable<Integer, Boolean>(10);

    /**
     * HelpInfo is called statically, so creating any instance changes the editor type globally; a
     * subclass constructor may then overwrite it.
     */
    public StyleConfigurationInfo() {
        HelpInfo.setEditorType(1);
    }

    public boolean includeToolbarOption() {
        return toolbarConfig;
    }

    public void setIncludeToolbarOption(boolean toolbarConfig) {
        this.toolbarConfig = toolbarConfig;
    }

    public boolean includeSpacebarOption() {
        return spacebar;
    }

    public void setIncludeSpacebarOption(boolean spacebarConfig) {
        this.spacebar = spacebarConfig;
    }

    public boolean includeParenthesesStretchyOption() {
        return parenthesesStretchy;
    }

    public void setIncludeParenthesesStretchyOption(boolean parenStretchyConfig) {
        this.parenthesesStretchy = parenStretchyConfig;
    }

    public boolean includeAutoItalicOption() {
        return autoItalic;
    }

    public void setIncludeAutoItalicOption(boolean autoitalicConfig) {
        this.autoItalic = autoitalicConfig;
    }

    public boolean includeGreekUppercaseOption() {
        return greekUppercase;
    }

    public void setIncludeGreekUppercaseOption(boolean greekUppercaseConfig) {
        this.greekUppercase = greekUppercaseConfig;
    }

    public boolean includeCommonFunctionsOption() {
        return commonFunctions;
    }

    public void setIncludeCommonFunctionsOption(boolean commonFunctionsConfig) {
        this.commonFunctions = commonFunctionsConfig;
    }

    public boolean includeRenderDDDoublestruckOption() {
        return renderDDdoublestruck;
    }

    public void setIncludeRenderDDDoublestruckOption(boolean enable) {
        renderDDdoublestruck = enable;
    }

    public boolean includeFontFamilyOption() {
        return fontFamily;
    }

    public void setFontFamilyOption(boolean enable) {
        fontFamily = enable;
    }

    private boolean getAllowVersionCheck() {
        return allowVersionCheck;
    }

    public boolean includeButtons() {
        return buttons;
    }
    
    public void setIncludeButtons(boolean includeUI) {
        buttons = includeUI;
    }
    
    /**
     * Stored as menu entry 69 in menuConfig, so it reads true until it is set explicitly.
     */
    public boolean includeGeneralEditPref() {
        return getMenuEntryIncluded(69);
    }
    
    public void setIncludeGeneralEditPref(boolean included) {
        setMenuEntryIncluded(69, included);
    }
    
    /**
     * Stored as menu entry 70, with the same default-true behaviour as entry 69.
     */
    public boolean includeLineBreakPref() {
        return getMenuEntryIncluded(70);
    }
    
    public void setIncludeLineBreakPref(boolean included) {
        setMenuEntryIncluded(70, included);
    }
    
    /**
     * The help type is forwarded to HelpInfo's static state, not stored on this instance.
     */
    public void setHelp(int helpType) {
        HelpInfo.setHelpType(helpType);
    }
    
    public void setHelp(int helpType, String subHelpValue) {
        HelpInfo.setHelpType(helpType, subHelpValue);
    }
    
    public boolean includeStylesToolbar() {
        return stylesToolbar;
    }
    
    public void setIncludeStylesToolbar(boolean includeStylesToolbar) {
        stylesToolbar = includeStylesToolbar; 
    }
    
    public boolean treatWindowClosingAsOK() {
        return windowClosingAsOK;
    }
    
    public void setTreatWindowClosingAsOK(boolean inclusion) {
        windowClosingAsOK = inclusion;
    }
    
    /**
     * The string is kept as given; getDefaultStyle returns null until it is set.
     */
    public void setDefaultStyle(String styleEquationInfo) {
        defaultStyle = styleEquationInfo;
    }
    
    public String getDefaultStyle() {
        return defaultStyle;
    }
    
    /**
     * A missing key means included. On a new instance, entry 70 reads true; after
     * setMenuEntryIncluded(70, false) it reads false.
     */
    public boolean getMenuEntryIncluded(int menuEntry) {
        if (menuConfig.isEmpty() || !menuConfig.containsKey(menuEntry))
            return true;
        
        return menuConfig.get(menuEntry);
    }
    
    /**
     * The value is autoboxed into the table, and each put replaces the earlier value, so the last
     * call for an entry wins.
     */
    public void setMenuEntryIncluded(int menuEntry, boolean included) {
        menuConfig.put(menuEntry, included);
    }
}
