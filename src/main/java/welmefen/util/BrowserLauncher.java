package welmefen.util;

import java.io.IOException;

/** PLACEHOLDER */
public class BrowserLauncher {
    public BrowserLauncher() { }
    public void openURL(String url) throws IOException { }
}
