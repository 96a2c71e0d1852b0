/*
 * Parses MathML fragments into equations without a window, compares their laid-out sizes and reads
 * back the boxes and the written MathML. A plain x or an x y row gives the baseline size. find and
 * text reach into the box tree, and the fenced display row shows which fences and separators are
 * drawn.
 */
package welmefen.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.net.URLDecoder;

import org.junit.Test;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;

/** menclose, mfenced and merror through the headless path: parse, lay out, write back. */
public class EncloseFenceErrorTest {

    /**
     * Wraps the fragment in a math element before the factory parses and lays it out.
     */
    private static DEquation eq(String body) throws Exception {
        return (DEquation) DEquationFactory.instantiateEquationProvider("<math>" + body + "</math>",
                12, Color.black, Color.white, null);
    }

    private static String out(DEquation d) throws Exception {
        // The written MathML is URL-decoded as UTF-8 before the tests search it.
        return URLDecoder.decode(d.getFormattedMathML(0, 2, false, "\n", 80), "UTF-8");
    }

    /**
     * Returns the first box of the class in preorder, or null if there is none.
     */
    private static Box find(Box b, Class<?> c) {
        if (c.isInstance(b))
            return b;
        for (int i = 0; i < b.getNumChildren(); i++) {
            Box r = find(b.getChild(i), c);
            if (r != null)
                return r;
        }
        return null;
    }

    /**
     * Joins the text data of a box and all its descendants in preorder, so a fenced row reads like
     * "(x,y)".
     */
    private static String text(Box b) {
        String s = b.getUData();
        for (int i = 0; i < b.getNumChildren(); i++)
            s += text(b.getChild(i));
        return s;
    }

    @Test
    public void mencloseGrowsWithItsNotation() throws Exception {
        Dimension x = eq("<mi>x</mi>").getEquationSize();
        DEquation box = eq("<menclose notation='box'><mi>x</mi></menclose>");
        DEquation circle = eq("<menclose notation='box circle'><mi>x</mi></menclose>");
        Dimension b = box.getEquationSize(), c = circle.getEquationSize();
        assertTrue(b.width > x.width && b.height > x.height);
        assertTrue(c.width > b.width && c.height > b.height);
        // Pins the notation value for 'box circle'; when written out, the attribute must keep both
        // words.
        assertEquals(0x28, ((MEnclose) find(circle.root, MEnclose.class)).getNotation());
        assertTrue(out(circle), out(circle).contains("menclose notation='box circle'"));
        // no notation means longdiv; a strike takes no room
        assertEquals(0x1, ((MEnclose) find(eq("<menclose><mi>x</mi></menclose>").root, MEnclose.class)).getNotation());
        assertEquals(x, eq("<menclose notation='updiagonalstrike'><mi>x</mi></menclose>").getEquationSize());
    }

    @Test
    public void merrorFramesItsContent() throws Exception {
        Dimension x = eq("<mi>x</mi>").getEquationSize();
        DEquation e = eq("<merror><mi>x</mi></merror>");
        assertTrue(e.getEquationSize().width > x.width && e.getEquationSize().height > x.height);
        assertTrue(out(e).contains("merror>"));
    }

    @Test
    public void mfencedShowsFencesAndSeparators() throws Exception {
        Dimension xy = eq("<mi>x</mi><mi>y</mi>").getEquationSize();
        DEquation e = eq("<mfenced><mi>x</mi><mi>y</mi></mfenced>");
        assertTrue(e.getEquationSize().width > xy.width);
        // The display peer is built from a copy, and the default fences and separator give
        // parentheses and a comma.
        assertEquals("(x,y)", text(MFenced.createDisplayPeer(find(e.root, MFenced.class).getCopy())));
        // the fences are not written out, only the element
        assertTrue(out(e).contains("mfenced>") && !out(e).contains("mo>"));
    }

    @Test
    public void mfencedWithCustomFencesAndSeparators() throws Exception {
        DEquation e = eq("<mfenced open='[' close='}' separators='; ,'>"
                + "<mi>a</mi><mi>b</mi><mi>c</mi><mi>d</mi></mfenced>");
        // The separators are ';' and ',' (the space is not one). Four children leave three gaps,
        // which take ';', ',' and the repeated ','.
        Box row = MFenced.createDisplayPeer(find(e.root, MFenced.class).getCopy());
        // the last separator repeats
        assertEquals("[a;b,c,d}", text(row));
        for (String a : new String[] {"open='['", "close='}'", "separators='; ,'"})
            assertTrue(out(e).contains(a));
        // An empty open and empty separators draw no opening fence and nothing between the
        // children, while close falls back to ')'.
        Box bare = MFenced.createDisplayPeer(find(eq("<mfenced open='' separators=''><mi>a</mi><mi>b</mi></mfenced>").root, MFenced.class));
        assertEquals("ab)", text(bare));
    }
}
