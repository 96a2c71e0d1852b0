package welmefen.constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;

import welmefen.util.SystemInfo;

/**
 * This class defines constants for UI-related entities such as
 * colors, fonts etc. for the WebEQ classes.
 */
public class UIConstants {

    // default background colors for windows 2000 and xp
    public static Color DEFAULT_WINDOWS2K_BACKGROUND = new Color(212,208,200);
    /**
     * Used only when an XP theme is active and the main panel background is null or pure white.
     */
    public static Color DEFAULT_WINDOWSXP_BACKGROUND = new Color(236, 233, 216);

    /** main panel Background color */
    public static Color MAIN_PANEL_BACKGROUND = SystemColor.menu;

    /** button panel Background color */
    public static Color BUTTON_PANEL_BACKGROUND = SystemColor.menu;

    /** font for the editable section of the equation editor */
    public static Font EDITOR_FONT =        new Font("Courier", Font.PLAIN, 12);

    /** font for the frame */
    public static Font FRAME_FONT =         new Font("Helvetica", Font.PLAIN, 12);

    /**
     * Changes only the main panel color; BUTTON_PANEL_BACKGROUND keeps its own value until set
     * separately.
     */
    public static void setMainPanelBackground(Color c) {
        MAIN_PANEL_BACKGROUND = c;
    }

    public static void setButtonPanelBackground(Color c) {
        BUTTON_PANEL_BACKGROUND = c;
    }

    /** font for the dialogs */
    public static Font DIALOG_FONT =        new Font("Helvetica", Font.PLAIN, 10);

    /** font for the menus */
    public static Font MENU_FONT =          new Font("Dialog", Font.PLAIN, 12);

    /** font for the ruler */
    public static Font RULER_FONT =         new Font("sans-serif", Font.PLAIN, 9);

    /**
     * a utility method to set the frame font.
     *
     * @param f the font to use as frame font
     */
    public static void setFrameFont(Font f) {
        FRAME_FONT = f;
    }

    /**
     * a utility method to set the dialog font.
     *
     * @param f the font to use as dialog font
     */
    public static void setDialogFont(Font f) {
        DIALOG_FONT = f;
    }

    /**
     * a utility method to set the menu font.
     *
     * @param f the font to use as menu font
     */
    public static void setMenuFont(Font f) {
        MENU_FONT = f;
    }

    /**
     * Use the font set within the Windows desktop menu properties.
     */
    public static void initWindowsMenuFont (){
        // The null check keeps MENU_FONT unchanged when the desktop does not report a menu font.
        // The cast assumes a reported value is a Font.
        if(Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font")!=null)
            MENU_FONT= (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
    }

    /**
     * Initialize background colors for windows 2000 and xp.
     * Check the current operating system (and desktop theme)
     * and then set default mainpanel background.
     */
    public static void initWindowsMenuColor() {
        // Acts only on Windows XP. themeActive stays true when the property is absent, and also
        // when reading or casting it throws, since the catch swallows that.
        if (SystemInfo.isWindowsXP()) {
            boolean themeActive = true;
            try {
                Object val = Toolkit.getDefaultToolkit().
                    getDesktopProperty("win.xpstyle.themeActive");
                if(val != null){
                    themeActive=((Boolean)val).booleanValue();
                }
            } catch (Exception e) {
            }

            // Classic look: the system menu color is kept only when red, green and blue are each
            // within 170..250 inclusive. For example, (255,255,255) fails on red and falls back to
            // (212,208,200).
            if(!themeActive) {
                // a windows xp system with disabled theme
                if (SystemColor.menu.getRed() >= 170 &&
                    SystemColor.menu.getRed() <= 250) {
                    if (SystemColor.menu.getGreen() >= 170 &&
                        SystemColor.menu.getGreen() <= 250) {
                        if (SystemColor.menu.getBlue() >= 170 &&
                            SystemColor.menu.getBlue() <= 250) {
                            MAIN_PANEL_BACKGROUND = SystemColor.menu;
                        } else {
                            MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
                        }
                    } else {
                        MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
                    }
                } else {
                    MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
                }
                // The button panel always follows the main panel here, including a fallback color.
                BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;
            } else {
                // a windows xp system with active theme
              if ( MAIN_PANEL_BACKGROUND==null || MAIN_PANEL_BACKGROUND.getRGB() == Color.white.getRGB() ) {
                    // getRGB includes alpha, so only opaque white (0xFFFFFFFF) matches. Any other
                    // current color, including one set through a setter, is left as is.
                    MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWSXP_BACKGROUND;
                    BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;
                }
            }
        }
    }

    // MAIN MENU'S
    public static final int FILE_MENU = 1;
    /**
     * Menu IDs are consecutive from FILE_MENU = 1 and must stay distinct ints. A new entry needs
     * an unused value.
     */
    public static final int NEW_MENU = 2;
    public static final int EXIT_MENU = 3;
    public static final int EDIT_MENU = 4;
    public static final int UNDO_MENU = 5;
    public static final int CHARACTERS_MENU = 6;
    public static final int CUT_MENU = 7;
    public static final int COPY_MENU = 8;
    public static final int PASTE_MENU = 9;
    public static final int SELECT_ALL_MENU = 10;
    public static final int SHOW_CLIPBOARD_MENU = 11;
    public static final int VIEW_MENU = 12;
    public static final int VIEW_ZOOM_MENU = 13;
    public static final int VIEW_PALETTES_TOOLBAR_MENU = 14;
    public static final int VIEW_TABBED_TOOLBAR_MENU = 15;
    public static final int VIEW_MINI_TOOLBAR_MENU = 16;
    public static final int VIEW_RULER_MENU = 17;
    public static final int VIEW_STATUSLINE_MENU = 18;
    public static final int INSERT_MENU = 19;
    public static final int LAYOUTS_MENU = 20;
    public static final int FRACTION_MENU = 21;
    public static final int SQUARE_ROOT_MENU = 22;
    public static final int RADICAL_MENU = 23;
    public static final int STYLE_CHANGE_MENU = 24;
    public static final int TEXT_MENU = 25;
    public static final int EXPRESSION_GROUP_MENU = 26;
    public static final int PARENTHESIZE_EXPRESSION_MENU = 27;
    public static final int BORDERS_STRIKETHROUGHS_MENU = 28;
    public static final int SPACELIKE_MENU = 29;
    public static final int MSPACE_MENU = 30;
    public static final int MPHANTOM_MENU = 31;
    public static final int SCRIPTS_MENU = 32;
    public static final int SUBSCRIPT_MENU = 33;
    public static final int SUPERSCRIPT_MENU = 34;
    public static final int SUB_SUPERSCRIPT_MENU = 35;
    public static final int SUBPRESCRIPT_MENU = 36;
    public static final int SUPERPRESCRIPT_MENU = 37;
    public static final int SUB_SUPERPRESCRIPT_MENU = 38;
    public static final int MULTISCRIPTS_MENU = 39;
    public static final int UNDERSCRIPT_MENU = 40;
    public static final int OVERSCRIPT_MENU = 41;
    public static final int UNDER_OVERSCRIPT_MENU = 42;
    public static final int SYMBOL_MENU = 43;
    public static final int TABLE_MENU = 44;
    public static final int ACTIONS_MENU = 45;
    public static final int TOGGLE_ACTION_MENU = 46;
    public static final int STATUSLINE_ACTION_MENU = 47;
    public static final int HIGHLIGHT_ACTION_MENU = 48;
    public static final int LINK_ACTION_MENU = 49;
    public static final int MOUSEOVER_ACTION_MENU = 50;
    public static final int NESTED_ACTIONS_MENU = 51;
    public static final int TOOLBAR_MENU = 52;
    public static final int MANAGE_PALETTES_TOOLBAR_MENU = 53;
    public static final int STANDARD_PALETTES_TOOLBAR_MENU = 54;
    public static final int MANAGE_TABBED_TOOLBAR_MENU = 55;
    public static final int SAVE_TABBED_TOOLBAR_MENU = 56;
    public static final int STANDARD_TABBED_TOOLBAR_MENU = 57;
    public static final int PROPERTIES_MENU = 58;
    public static final int FONT_PROPERTIES_MENU = 59;
    public static final int OPERATOR_PROPERTIES_MENU = 60;
    public static final int LAYOUT_PROPERTIES_MENU = 61;
    public static final int TABLE_PROPERTIES_MENU = 62;
    public static final int MSPACE_PROPERTIES_MENU = 63;
    public static final int ACTION_PROPERTIES_MENU = 64;
    public static final int COMMON_ATTRIBUTES_MENU = 65;
    public static final int BORDERS_STRIKETHROUGH_PROPERTIES_MENU = 66;
    public static final int LINEBREAK_ATTRIBUTES_MENU = 67;
    public static final int PREFERENCES_MENU = 68;
    public static final int GENERAL_EDITING_MENU = 69;
    public static final int LINE_BREAKING_MENU = 70;
    public static final int MANAGE_FONT_STYLES_MENU = 71;
    public static final int HELP_MENU = 72;
    public static final int EDITOR_HELP_MENU = 73;
    public static final int ABOUT_EDITOR_MENU = 74;

    /** default button size */
    public static final Dimension BUTTON_SIZE = new Dimension(75, 22);
    static {
        // on mac os x, replace the system color by a plain color with the same rgb values
        if(SystemInfo.OS_NAME.equals("mac os x") && MAIN_PANEL_BACKGROUND instanceof SystemColor) {
                // Static initializers run in text order, so this still sees SystemColor.menu. The
                // copy freezes its RGB at class load, and on XP the next step replaces it anyway.
                MAIN_PANEL_BACKGROUND = new Color(MAIN_PANEL_BACKGROUND.getRed(), MAIN_PANEL_BACKGROUND.getGreen(), MAIN_PANEL_BACKGROUND.getBlue());
        }
        // set default background for xp
        if (SystemInfo.isWindowsXP()) {
            // On XP this overrides every earlier value. initWindowsMenuColor may later refine it
            // from the theme state.
            MAIN_PANEL_BACKGROUND = SystemColor.control;
        } else {
            // set default background color for windows 2000
            // if the menu color is out of range
            if (SystemColor.menu.getRed() >= 170 &&
                SystemColor.menu.getRed() <= 250) {
                if (SystemColor.menu.getGreen() >= 170 &&
                    SystemColor.menu.getGreen() <= 250) {
                    if (SystemColor.menu.getBlue() >= 170 &&
                        SystemColor.menu.getBlue() <= 250) {
                        // Keeps the current value: SystemColor.menu, or its frozen copy on mac os
                        // x.
                        ; // do nothing
                    } else {
                        MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
                    }
                } else {
                    MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
                }
            } else {
                MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
            }
        }
        // Run last, so the button panel matches whatever the branches above chose.
        BUTTON_PANEL_BACKGROUND=MAIN_PANEL_BACKGROUND;
    }
}
