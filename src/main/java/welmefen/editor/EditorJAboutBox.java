package welmefen.editor;

import java.awt.Frame;

import welmefen.util.JAboutBox;

/** PLACEHOLDER */
public class EditorJAboutBox extends JAboutBox {
    public EditorJAboutBox(Frame parent) { super(parent); }
    protected void loadImage() { }
}
