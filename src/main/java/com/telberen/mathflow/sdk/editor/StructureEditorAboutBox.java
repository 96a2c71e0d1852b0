package com.telberen.mathflow.sdk.editor;

import java.awt.Dialog;
import java.awt.Frame;

import com.telberen.mathflow.sdk.license.TrialLicense;

import welmefen.editor.EditorJAboutBox;
import welmefen.resources.Messages;
import welmefen.util.VersionInfo;

/**
 * About box of the SDK editor windows: product, version, and the days left of a trial. It draws
 * its text and blank logo as the standalone editor's box does.
 * @see welmefen.editor.EditorJAboutBox
 */
public class StructureEditorAboutBox extends EditorJAboutBox
{
  public StructureEditorAboutBox(Frame parent)
  {
    super(parent);
  }

  public StructureEditorAboutBox(Dialog parent)
  {
    super(parent);
  }

  /**
   * The product and version line, then the trial days left when a trial marker is stored.
   */
  protected String getStatusText()
  {
    // Unlike the standalone box, this text has no trailing newline; the trial line adds its own.
    String str = VersionInfo.getProduct() + " " + Messages.getString("version {0}",
      VersionInfo.getVersion() + VersionInfo.getRelease());
    // A negative count leaves only the product line. Zero still shows, as 0 days remaining.
    int days = TrialLicense.getDaysRemaining("Structure");
    if (days >= 0)
      str += "\n" + Messages.getString("Trial version: {0} days remaining", String.valueOf(days));
    return str;
  }
}
