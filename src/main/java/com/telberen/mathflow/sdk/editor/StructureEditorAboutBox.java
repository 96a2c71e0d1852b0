package com.telberen.mathflow.sdk.editor;

import java.awt.Dialog;
import java.awt.Frame;

import welmefen.util.JAboutBox;

/** PLACEHOLDER */
public class StructureEditorAboutBox extends JAboutBox {
    public StructureEditorAboutBox(Frame parent) { super(parent); }
    public StructureEditorAboutBox(Dialog parent) { super(parent); }
    protected void loadImage() { }
}
