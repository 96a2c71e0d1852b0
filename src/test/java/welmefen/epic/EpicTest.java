/*
 * Tests the MathML clean-up helpers, and the about box when the licence file is empty.
 */
package welmefen.epic;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;

public class EpicTest {

    @Test(timeout = 5000)
    public void stripsNestedChangeTrackingAndPIs() {
        String in = "<math><?Pub x?><mrow><atict:info tracking=\"on\"><atict:user ref=\"1\"/></atict:info>"
            + "<mi>a</mi><atict:del><mo>+</mo><atict:add><mi>b</mi></atict:add><mn>2</mn></atict:del>"
            + "<atict:info/><mi>c</mi></mrow></math>";
        // removeATICT drops each atict element with all its content, nested ones included, so the
        // deleted +, the added b and the 2 all go. removePI then drops the processing instruction,
        // leaving a and c.
        assertEquals("<math><mrow><mi>a</mi><mi>c</mi></mrow></math>",
            MathFlowUtil.removePI(MathFlowUtil.removeATICT(in)));
        // unclosed "<?" or atict element: the input comes back unchanged
        assertEquals("<math><mi>a</mi><?x</math>", MathFlowUtil.removePI("<math><mi>a</mi><?x</math>"));
        assertEquals("<math><atict:x></math>", MathFlowUtil.removeATICT("<math><atict:x></math>"));
        assertEquals("<math><atict:a>b</atict:a", MathFlowUtil.removeATICT("<math><atict:a>b</atict:a"));
    }

    @Test(timeout = 60000)
    public void aboutBoxReportsLicenseUnavailable() throws Exception {
        // An empty temporary file becomes the licence source. With warnings off, the about box is
        // painted into an off-screen image without being shown, and the finally block turns
        // warnings back on whatever happens.
        File lic = File.createTempFile("mflic", ".lic");
        lic.deleteOnExit();
        DSIProductInfo.setLicenseSource(lic.getPath());
        ErrorMessage.setWarnErrors(false);
        MathFlowJAboutBox box = new MathFlowJAboutBox();
        try {
            BufferedImage img = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
            box.getContentPane().paint(img.getGraphics());
            assertTrue(MathFlowLicense.reportStatus().contains("license file seems to be missing or invalid"));
            assertFalse(MathFlowLicense.hasEditor());
        } finally {
            box.dispose();
            ErrorMessage.setWarnErrors(true);
        }
    }
}
