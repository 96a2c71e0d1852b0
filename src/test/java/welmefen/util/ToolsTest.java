/*
 * Runs command-line tool classes in a separate JVM and checks the start, or pieces, of what each
 * prints.
 */
package welmefen.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/** The small command-line tools print their results. */
public class ToolsTest {

    /** Runs a tool's main in its own JVM, as a user does, and returns what it prints. */
    static String run(String main, String... args) throws Exception {
        // The command is this JVM's java binary with the same class path, then the main class,
        // then the arguments.
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = main;
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Error output is merged into standard output. The stream is read to its end before
        // waitFor, so a full pipe cannot stall the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        for (int c; (c = in.read()) != -1;)
            out.write(c);
        p.waitFor();
        return out.toString("UTF-8");
    }

    @Test(timeout = 120000)
    public void toolsPrintTheirResults() throws Exception {
        assertTrue(run("welmefen.util.SystemInfo").startsWith(SystemInfo.OS_NAME + "\n"));
        String entities = run("welmefen.util.CharFilter");
        assertTrue(entities, entities.contains("\n#x3b9\n") && entities.contains("\n#x3b1\n")); // from #953 and alpha
        // "1 2" is a single argument; the tool lists it as em values for column spacing and ex
        // values for row spacing.
        String units = run("welmefen.util.BoxUtilities", "1 2");
        assertTrue(units, units.contains("for columnspacing: \n1em 2em") && units.contains("for rowspacing: \n1ex 2ex"));
        String report = run("welmefen.license.MathFlowLicense");
        assertTrue(report, report.contains("Your MathFlow license file seems to be missing or invalid."));
    }
}
