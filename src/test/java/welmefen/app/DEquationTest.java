/*
 * Builds equations from MathML bodies wrapped in a math element at size 12, black on white, and
 * checks the laid-out Box tree or the markup written back. Most checks compare sizes and positions
 * of boxes against each other rather than fixed pixel values. first returns child 0 of the root,
 * so the element under test must come first in the body.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;

import org.junit.Test;

import welmefen.schema.Box;
import welmefen.util.EquationUtilities;

public class DEquationTest {

    private static Equation eq(String body) throws EquationException {
        return (Equation) DEquationFactory.instantiateEquationProvider("<math>" + body + "</math>",
                12, Color.black, Color.white, null);
    }

    private static Box first(String body) throws EquationException {
        // Child 0 of the root is the box for the body's first top-level element, such as the
        // mspace in the units test.
        return eq(body).root.getChild(0);
    }

    private static String content(String body) throws EquationException {
        // Content markup in packed form with entity names, which is why the expected strings below
        // hold no whitespace between elements.
        return EquationUtilities.getFormattedMathML(eq(body), EquationUtilities.CONTENT,
                EquationUtilities.PACKED, false, "", EquationUtilities.ENTITY_NAMES, false);
    }

    @Test
    public void parsesLaysOutAndWritesBack() throws EquationException {
        String mathml = "<math><mfrac><mi>a</mi><mn>2</mn></mfrac><msup><mi>x</mi><mn>2</mn></msup>"
                + "<msqrt><mi>y</mi></msqrt><mtable><mtr><mtd><mi>p</mi></mtd></mtr></mtable></math>";
        EquationProvider e = DEquationFactory.instantiateEquationProvider(mathml, 12, Color.black,
                Color.white, null);
        Dimension d = e.getEquationSize();
        assertTrue(d.width > 0 && d.height > 0);
        // With these arguments the written markup must equal the input exactly, so any change to
        // element order, attributes or whitespace in the writer fails here.
        assertEquals(mathml, e.getFormattedMathML(0, 1, false, "", 1));
        // a single letter identifier is set in italic
        assertTrue(((Equation) e).root.getChild(1).getChild(0).isItalic());
    }

    @Test
    public void attributeUnitsAndDefaultsReachLayout() throws EquationException {
        // one ex across is about one ex high
        Box space = first("<mspace width='1ex' height='1ex'/>");
        // A zero-size box would also pass the difference check (0 minus 0 is within 1), hence the
        // positive ascent; the tolerance of one absorbs rounding.
        assertTrue(space.getAscent() > 0 && Math.abs(space.getWidth() - space.getAscent()) <= 1);
        assertTrue(first("<mfrac linethickness='8px'><mi>a</mi><mi>b</mi></mfrac>").getHeight()
                > first("<mfrac><mi>a</mi><mi>b</mi></mfrac>").getHeight());
        // An mpadded with no attributes, and a blank scriptlevel, must both fall back to defaults
        // and leave the width of x unchanged.
        assertEquals(first("<mi>x</mi>").getWidth(),
                first("<mpadded><mi>x</mi></mpadded>").getWidth());
        assertEquals(first("<mi>x</mi>").getWidth(),
                first("<mstyle scriptlevel=' '><mi>x</mi></mstyle>").getWidth());
        // without lspace the operator dictionary spaces the plus
        assertTrue(eq("<mi>a</mi><mo>+</mo><mi>b</mi>").root.getChild(1).getWidth()
                > eq("<mi>a</mi><mo lspace='0em'>+</mo><mi>b</mi>").root.getChild(1).getWidth());
    }

    @Test
    public void alignGroupsLineUpInAColumn() throws EquationException {
        Box table = first("<mtable groupalign='{left left}'>"
                + "<mtr><mtd><maligngroup/><mi>x</mi><maligngroup/><mo>=</mo><mn>1</mn></mtd></mtr>"
                + "<mtr><mtd><maligngroup/><mi>abcdef</mi><maligngroup/><mo>=</mo><mn>2</mn></mtd></mtr>"
                + "</mtable>");
        // Path is row, cell, then child 3 of the cell, the '=' after the second maligngroup
        // (group, mi, group, mo, mn); equal positions mean the second groups share a column
        // although 'abcdef' is far wider than 'x'.
        assertEquals(table.getChild(0).getChild(0).getChild(3).getHPos(),
                table.getChild(1).getChild(0).getChild(3).getHPos());
    }

    @Test
    public void updatingOptionsAgainKeepsTheSize() throws EquationException {
        EquationOptions options = new EquationOptions();
        options.setDPI(144);
        EquationProvider e = DEquationFactory.instantiateEquationProvider("<math><mi>x</mi></math>",
                options, null);
        Dimension before = e.getEquationSize();
        options.setForegroundColor(Color.red);
        // Only the colour changed, so the size at 144 DPI must survive updateProperties.
        e.updateProperties(options);
        assertEquals(before, e.getEquationSize());
    }

    @Test
    public void newlineOperatorInAFractionStartsTheNextLine() throws EquationException {
        // getChild(0) is the numerator row: a, +, b, =, c, +, d, so index 3 is '=' and 4 is c.
        Box row = first("<mfrac><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo linebreak='newline'>=</mo>"
                + "<mi>c</mi><mo>+</mo><mi>d</mi></mrow><mn>2</mn></mfrac>").getChild(0);
        Box equals = row.getChild(3), c = row.getChild(4);
        // same baseline: the '=' leads the line that holds c
        assertEquals(equals.getVPos() + equals.getAscent(), c.getVPos() + c.getAscent());
    }

    @Test
    public void contentMarkupKeepsScalarProductsAndScriptedSumLimits() throws EquationException {
        assertEquals("<math><apply><times/><vector><cn>1</cn><cn>2</cn><cn>3</cn></vector><cn>2</cn>"
                + "</apply></math>", content("<mrow><mo>(</mo><mn>1</mn><mo>,</mo><mn>2</mn><mo>,</mo>"
                + "<mn>3</mn><mo>)</mo></mrow><mo>&#xD7;</mo><mn>2</mn>"));
        // The lower script 'i=1' must split into a bound variable and a lower limit, and the x
        // after the sum becomes the summand.
        assertEquals("<math><apply><sum/><bvar><ci>i</ci></bvar><lowlimit><cn>1</cn></lowlimit>"
                + "<uplimit><ci>n</ci></uplimit><ci>x</ci></apply></math>",
                content("<msubsup><mo>&#x2211;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow>"
                + "<mi>n</mi></msubsup><mi>x</mi>"));
    }
}
