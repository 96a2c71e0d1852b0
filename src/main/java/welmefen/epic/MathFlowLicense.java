/*
 * Static facade over the shared license singleton. Each query and each check-out or check-in call
 * is passed to that one instance. The static initializer runs once, before the first use. It names
 * the licensed features, sets the expected license file under the custom directory, and chooses
 * the host-id executable, a Windows build when the OS name starts with "windows" and another build
 * otherwise. Callers such as the editor dialog and the about box rely on this setup having
 * happened.
 */
package welmefen.epic;

import welmefen.util.DSIProductInfo;
import welmefen.util.SystemInfo;

public class MathFlowLicense
{
  private static welmefen.license.MathFlowLicense mfinstance =
    welmefen.license.MathFlowLicense.getInstance();

  static {
    mfinstance.setEditorFeature("Editor");
    mfinstance.setDraftFeature("DraftComposition");
    mfinstance.setEPSFeature("EPScomposition");
    mfinstance.setMPFeature("HTMLcomposition");
    mfinstance.setExchangeFeature("WordExchange");

    mfinstance.setExpectedLicenseFile(
      DSIProductInfo.getEpicCustomDir() + "/lib/mathflow/telberen.lic");

    if (SystemInfo.OS_NAME.startsWith("windows"))
    {
      mfinstance.setLMHostIDExec(
        DSIProductInfo.getEpicCustomDir() + "\\lib\\mathflow\\resources\\windows\\lmhostid.exe");
    }
    else
    {
      mfinstance.setLMHostIDExec(
        DSIProductInfo.getEpicCustomDir() + "/lib/mathflow/resources/sun4_u5/lmhostid");
    }
  }

  public static welmefen.license.MathFlowLicense getInstance()
  {
    return mfinstance;
  }

  public static boolean hasEditor()
  {
    return mfinstance.hasEditor();
  }

  public static boolean hasDraft()
  {
    return mfinstance.hasDraft();
  }

  public static boolean hasImage()
  {
    return mfinstance.hasImage();
  }

  public static boolean hasEPS()
  {
    return mfinstance.hasEPS();
  }

  public static boolean hasMP()
  {
    return mfinstance.hasMP();
  }

  public static boolean hasImport()
  {
    return mfinstance.hasImport();
  }

  public static int getCookie()
  {
    return mfinstance.getCookie();
  }

  public static String getHostID()
  {
    return mfinstance.getHostID();
  }

  public static String reportStatus()
  {
    return mfinstance.reportStatus();
  }

  public static void checkOutLicense(String feature)
  {
    mfinstance.checkOutLicense(feature);
  }

  public static void checkInLicense(String feature)
  {
    mfinstance.checkInLicense(feature);
  }
}
