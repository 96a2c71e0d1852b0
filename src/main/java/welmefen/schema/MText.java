package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;

/**
 * A text run that reuses MN sizing and painting; text mode starts on but is forced off when the
 * content is a single spacing character.
 */
public class MText extends MN {

    private boolean textMode = true;


    public MText(Box parent) {
        super(parent);
        type = 2;
        kind = KIND_MTEXT;
        is_spacelike = true;
    }


    public MText() {
        type = 2;
        kind = KIND_MTEXT;
        is_spacelike = true;
    }


    /**
     * The usual constructor.
     */
    public MText(Equation expr) {
        super(expr);
        type = 2;
        kind = KIND_MTEXT;
        is_spacelike = true;
    }


    @Override
    public void size() {
        super.size();

        // Set again after super.size() so the run always reports itself as spacelike, whatever the
        // inherited sizing leaves in the flag.
        is_spacelike = true;

        // add a small gap after a trailing comma
        if (data.length > 0 && data[data.length - 1].getChar() == ',') {
            width += 3;
        }
    }


    @Override
    public void paint(Graphics g, int x, int y) {
        paintBackground(g, x, y);

        int pad = 0;
        int bx = x + left + getPaintingHOffset() + my_view.offsetx;
        int by = y + top + getPaintingVOffset() + my_view.offsety;

        int n = 0;
        int nextTextNode = -1;

        // With no display text nodes nextTextNode stays -1, which no character index matches.
        if (getNumDisplayTextNodes() > 0) {
            nextTextNode = getDisplayTextNode(0).getPosInUData();
        }

        for (int i = 0; i < data.length; i++) {
            ExtendedChar c = data[i];
            // Only the first glyph is shifted by its left side bearing, and that shift is also
            // added to the advance so later glyphs move with it.
            int lsb = i == 0 ? BoxUtilities.getLSB(data, 0) : 0;

            // Several display text nodes can sit at the same character position, so each one's
            // width is added. The break after the last node is needed because nextTextNode then
            // still equals i and the loop would never end.
            while (i == nextTextNode) {
                bx += getDisplayTextNode(n).getWidth();
                n++;
                if (n < getNumDisplayTextNodes()) {
                    nextTextNode = getDisplayTextNode(n).getPosInUData();
                } else {
                    break;
                }
            }

            // Reverse video swaps the foreground and background colours.
            if (reverse_video) {
                CharRender.paint(g, c, bx + lsb, by + ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
            } else {
                CharRender.paint(g, c, bx + lsb, by + ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
            }
            bx += BoxUtilities.getAdvance(data, i) + lsb;
        }
        // Display text nodes are painted after the glyphs, from the box origin without the
        // painting offsets used for the glyphs.
        for (int j = 0; j < getNumDisplayTextNodes(); j++) {
            getDisplayTextNode(j).paint(g, x + left, y + top);
        }

        absleft = x + left;
        abstop = y + top;
    }


    private boolean isWhiteSpace(ExtendedChar c) {
        char ch = c.getChar();

        return (ch == '\u2009' || ch == '\u00a0' || ch == '\u2003' || ch == '\uef04' || ch == '\uef29' || ch == '\uef22' || ch == '\uef23' || ch == '\uef24' || Character.isWhitespace(ch));
    }


    @Override
	public void setData() {
        super.setData();
        // The text mode is rechecked whenever the content changes.
        updateTextMode();
    }


    public boolean isTextMode() {
        return textMode;
    }


    /**
     * A spacing-character run always ends up with text mode off, whatever is passed in.
     */
    public void setTextMode(boolean textMode2) {
        if (isSpacingChar()) {
            this.textMode = false;
        } else {
            this.textMode = textMode2;
        }
    }


    /**
     * This can only switch text mode off; it never turns it back on.
     */
    public void updateTextMode() {
        if (isSpacingChar()) {
            setTextMode(false);
        }
    }


    /**
     * Returns whether this mtext is only a spacing character.
     */
    public boolean isSpacingChar() {
        // Only content of exactly one character can count; empty or longer content always returns
        // false.
        if (udata.length() == 1) {
            char c = udata.charAt(0);

            if (c == '\u200a') {
                return true;
            } else if (c == '\u2009') {
                return true;
            } else if (c == '\u205f') {
                return true;
            } else if (c == '\uef04') {
                return true;
            } else if (c == '\u2003') {
                return true;
            } else if (c == '\u00a0') {
                return true;
            } else if (c == '\uef22') {
                return true;
            } else if (c == '\uef29') {
                return true;
            } else if (c == '\n') {
                return true;
            }
            // invisible characters
            else if (c == '\uf386' || c == '\u2060') {

                return true;
            } else if (c == 0xf388 || c == 0xf389 || c == 0x200B) {
                // further invisible characters
                return true;
            }
        }

        return false;
    }


    /**
     * Returns whether this mtext starts with if or otherwise.
     */
    public boolean isConditionKeyword() {
        // Case-sensitive prefix test, so any text that begins with "if" also matches.
        if (adata == null) {
            return false;
        }

        if (!(adata.startsWith("if") || adata.startsWith("otherwise"))) {
            return false;
        }

        return true;
    }




    /**
     * Return the data stored for this element, with a leading or trailing
     * space of the first entry replaced by a non-breaking space.
     * 
     * @param index
     *            An index indicating which of the data to return.
     * @param querylevel
     *            The type of data to return.
     * @return a string containing the data.
     */
    @Override
    public String
    unicodeData(int index, int querylevel, boolean twoByte) {

        String data = super.unicodeData(index, querylevel, twoByte);

        // Only entry 0 is changed, and only one space at each end. For example, " a b " becomes
        // "&nbsp;a b&nbsp;", and a lone " " becomes a single "&nbsp;" because the new text no
        // longer ends in a space.
        if (index == 0) {
            if (data.startsWith(" ")) {
                data = "&nbsp;" + data.substring(1);
            }
            if (data.endsWith(" ")) {
                data = data.substring(0, data.length() - 1) + "&nbsp;";
            }
        }

        return data;
    }
}
