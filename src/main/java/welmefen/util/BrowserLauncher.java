package welmefen.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Hands a URL to the desktop's default browser.
 */
public class BrowserLauncher {
    public BrowserLauncher() { }

    /**
     * Throws IOException when the desktop offers no browser or the URL is malformed, so callers can
     * fall back to their own help.
     */
    public void openURL(String url) throws IOException {
        // Checked first, since browse throws UnsupportedOperationException where the action is
        // missing.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            throw new IOException("No browser to open " + url);
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (URISyntaxException e) {
            // Only the message is kept, not the URISyntaxException itself.
            throw new IOException(e.getMessage());
        }
    }
}
