/*
 * Gives equation code one interface to its host, which is either an Applet or a plain AWT
 * Component. Each query (colors, size, image observer, parameters, code and document base, status
 * text, document display, repaint) goes to the applet when one was set, otherwise to the
 * component. When an EditorPanel is attached, it takes over status messages and warning dialogs,
 * and it supplies the background color ahead of the host. Without any host, some methods return
 * fallbacks: a headless image observer, a 1x1 size, or the working directory as a file URL.
 */
package welmefen.app;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.resources.Messages;
import welmefen.util.HeadlessImageObserver;
import welmefen.util.HelpInfo;

/**
 * Handler class intended to allow a user to pass the employing component/applet
 * to the Equations, so it may access methods like background, size, etc.
 * 
 */
public class Handler {
    /**
     * Only setParameters(Applet) sets this true, and nothing resets it, so once an applet is set
     * every isApplet branch prefers it over any component passed later.
     */
    private boolean isApplet = false;

    private Applet myApplet;

    private Component main;
    private EditorPanel editorPanel;
    
    /**
     * Text restored by showDefaultStatus; it stays empty until setDefaultStatus is called.
     */
    private String defaultStatus = "";
    private boolean scrollbarEnabled = true;

    public Handler() {
    }

    public void setParameters(Applet c) {
        myApplet = c;
        isApplet = true;
    }

    /**
     * Stores only the component, which is used whenever no applet has been set.
     */
    public void setParameters(Component c, String[] options) {
        main = c;
    }

    public void setDefaultStatus(String status) {
        this.defaultStatus = status;
    }

    /**
     * The editor panel is checked first, so its background overrides both the applet and the
     * component.
     */
    public Color getBackground() {
        if (editorPanel != null) {
            return editorPanel.getBackground();
        }

        if (isApplet)
            return myApplet.getBackground();
        return main.getBackground();
    }

    /**
     * Unlike getBackground, this never asks the editor panel.
     */
    public java.awt.Color getForeground() {
        if (isApplet)
            return myApplet.getForeground();
        return main.getForeground();
    }

    /**
     * With neither an applet nor a component, a new HeadlessImageObserver is returned so that
     * image code still gets an observer.
     */
    public java.awt.image.ImageObserver getImageObserver() {
        if (isApplet)
            return (java.awt.image.ImageObserver)myApplet;
        else if (main != null) {
            return (java.awt.image.ImageObserver)main;
        }
        else
            return new HeadlessImageObserver();

    }

    public java.awt.Component getComponent() {
        if (isApplet)
            return myApplet;
        return main;
    }

    /**
     * Outside an applet this always returns null, so callers must read null as "no such
     * parameter".
     */
    public String getParameter(String key) {
        if (isApplet) {
            return myApplet.getParameter(key);
        }
        return null;
    }

    /**
     * The final 1x1 result means callers without a host never get a null size.
     */
    public Dimension getSize() {
        if (isApplet)
            return myApplet.getSize();
        if (main != null)
            return main.getSize();
        return new Dimension(1, 1);
    }

    /**
     * An applet shows the text in its context's status bar, otherwise the editor panel shows it;
     * with neither, the message is dropped.
     */
    public void showStatus(String status) {
        if (isApplet)
            myApplet.getAppletContext().showStatus(status);
        else if (editorPanel != null) {
            editorPanel.showStatusline(status);
        }
    }
    
    /**
     * This variant reaches only the editor panel, even in applet mode.
     */
    public void showStatus(String status, int icontype) {
        if (editorPanel != null) {
            editorPanel.setPromptString(status, icontype);
        }
    }
    
    public void showDefaultStatus() {
        if (isApplet)
            myApplet.getAppletContext().showStatus(defaultStatus);
        else if (editorPanel != null) {
            editorPanel.showStatusline(defaultStatus);
        }
    }

    /**
     * Outside an applet this builds a file URL from user.dir with a trailing slash, so a directory
     * /work gives file:/work/. If that URL fails, it prints a message and returns null.
     */
    public URL getCodeBase() {
        if (isApplet)
            return myApplet.getCodeBase();
        try {
            return new URL("file:" + System.getProperty("user.dir") + "/");
        } catch (MalformedURLException e) {
            System.out.println(Messages.getString("Handler error: couldn't determine user.dir"));
            return null;
        }
    }

    /**
     * Outside an applet the result is the same as getCodeBase, the working directory.
     */
    public URL getDocumentBase() {
        if (isApplet)
            return myApplet.getDocumentBase();
        try {
            return new URL("file:" + System.getProperty("user.dir") + "/");
        } catch (MalformedURLException e) {
            System.out.println(Messages.getString("Handler error: couldn't determine user.dir"));
            return null;
        }
    }

    /**
     * Outside an applet the URL is handed as a string to HelpInfo's browser launcher. An
     * IOException is printed and not rethrown.
     */
    public void showDocument(URL url) {
        if (isApplet) {
            AppletContext appletcontext = myApplet.getAppletContext();
            appletcontext.showDocument(url);
        } else {
            try {
                HelpInfo.getBrowserLauncherObject().openURL(url.toString());
            } catch (IOException ioex) {
                System.out.println(Messages.getString("Can't launch the browser to show the document"));
                ioex.printStackTrace();
            }
        }
    }

    public void repaint() {
        if (isApplet)
            myApplet.repaint();
        else
            main.repaint();
    }
    
    public EditorPanel getEditorPanel() {
        return editorPanel;
    }

    public void setEditorPanel(EditorPanel editorPanel) {
        this.editorPanel = editorPanel;
    }

    public void setScrollbarEnabled(boolean enabled) {
        scrollbarEnabled = enabled;
    }
    
    public boolean isScrollbarEnabled() {
        return scrollbarEnabled;
    }
    
    /**
     * These are the values to compare with showWarningDialog's result; -1 means no editor panel
     * was attached.
     */
    public static final int YES_OPTION = 0;
    public static final int NO_OPTION = 1;
    public int showWarningDialog(String message) {
        if (editorPanel != null)
            return editorPanel.showWarningDialog(message);
        else
            return -1;
    }
}
