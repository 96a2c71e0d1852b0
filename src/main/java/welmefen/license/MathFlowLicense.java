package welmefen.license;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FeatureUsage;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.FlexlmListException;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.Userdata;
import com.macrovision.flexlm.Userlist;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import welmefen.epic.MathFlowUtil;
import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 *
 * <P>
 *
 * Houses all of the server-based license checking.  Any classes that need to
 * see what licensed features the user has use this.
 *
 * <P>
**/
public class MathFlowLicense
{
public static String  EDITOR_FEATURE = "Editor";
public static String  DRAFT_FEATURE  = "DraftComposition";
public static String  EPS_FEATURE    = "EPScomposition";
public static String  MP_FEATURE     = "HTMLcomposition";
public static String  WORDEXCHANGE_FEATURE = "WordExchange";

protected static String  EXPECTEDLICFILE = "telberen.lic";
protected static String  lmhostidcom = "resources/lmhostid.exe";
private static int LINGER = 0;					//to let licenses stay out for LINGER seconds after release

private static boolean debug = false;

//
// Descriptive strings
//
public final static String TITLE = Messages.getString("About MathFlow");
public final static String COPYRIGHT = "Copyright \u00A9 2005 Example Software, Inc.  http://www.vendor.example\n";
//
//  error messages
//
private static final String expiringMsg = Messages.getString("Some features of your MathFlow license are about to expire")+"\n"+
	Messages.getString("(check the \"About MathFlow\" window for details.)")+"\n"+
	Messages.getString("Ask your system manager about getting a non-expiring one,")+"\n"+
	Messages.getString("or write to support@telberen.com for further assistance.");

private static final String invalidMsg = Messages.getString("Your MathFlow license file seems to be missing or invalid.")+"\n"+
	Messages.getString("It should be {0}",EXPECTEDLICFILE)+"\n"+
	Messages.getString("Ask your system manager about getting a MathFlow license,")+"\n"+
	Messages.getString("or write to support@telberen.com for further assistance.");

private static final String noServerMsg = Messages.getString("MathFlow has encountered a problem getting your licenses.")
 +"\n"+Messages.getString("It seems likely that the License Server is not running")+"\n"+
     Messages.getString("Consult with your System Administrator,")+"\n"+
     Messages.getString("or write to support@telberen.com for further assistance.");

//
// usage counts by feature (filled in by getFeatureCounts())
//
public static String[][] featureCounts;

// ports held open per feature to detect another running instance on this machine
private final static int[] port={5783, 5784, 5785, 5786, 5787};
private static ServerSocket[] ssocket=new ServerSocket[5];

private static int OUT_COOKIE = 870249; // magic number for indicating status (see below)

//
// License state -----
//
private static String  licFile=null;
       protected static String  LMHOSTID=null;
       private static boolean serverDown=false;
       private static boolean invalidLicenses=false;
       private static boolean warnExpiring=false;
       protected static boolean warnExpiringAlreadyShown=false;

private static LicenseSource ls;
// names of the known features found in the license source
private static String [] fl;
private static com.macrovision.flexlm.License[] licenses;
private static FeatureSpecifier[] fs;

// status of the licensed features
private static boolean hasImage=true;
private static       boolean hasEditor=false;
private static       boolean hasDraft=false;
private static       boolean hasEPS=false;
private static       boolean hasMP=false;
private static       boolean hasImport=false;

// set to OUT_COOKIE whenever a feature flag is read; cleared by getCookie()
private static int cookie=0;

// this is the single instance of the class that will be shared...(keeps all licensing info)
	private static MathFlowLicense my_instance;

// class initializer: creates the LicenseSource from the configured license source
// (falling back to the second source if the primary server cannot be reached)
static
{
	licFile = DSIProductInfo.getLicenseSource();
	if (debug) System.out.println("license file = "+licFile);
	if (licFile != null)
	{
		try
		{
			telberenInfo di = new telberenInfo();
			if (SystemInfo.OS_NAME.startsWith("window")) 
			{
				try 
				{
					di.useNativeHostIds(true, null);				//use native HOSTID analysis
				}
				catch (FlexlmException fle) 
				{
					System.out.println("When trying to use native HOSTIDs: "+fle);
					// The native host id failure is only logged, and initialisation goes on with
					// the default host id analysis.
					if (fle.getMajor() == -521) {}
				}
			}
			try
			{
				// This fills ls, fl, licenses and fs. Every later lookup indexes these three
				// arrays in parallel, so they must stay the same length and order.
				checkValidity(di);
			}
			catch(FlexlmListException flme)
			{
				// Only the first exception in the list decides whether to fall back. For those
				// three codes, when a second source is configured, the whole validity check is
				// repeated against it, and licFile then names the second source from here on.
				int major = flme.getExceptionList()[0].getMajor();
				// if no license on port@host, and we have a second source...
				if (DSIProductInfo.getSecondLicenseSource() != null &&
						(major == -15 || major == -16 || major == -17))						
				{
					licFile = DSIProductInfo.getSecondLicenseSource();
					if (debug) System.out.println("Primary license server failed; will try from " + licFile);
					checkValidity(di);
				}
				else throw flme;
			}
		}
		catch(FlexlmException fle)
		{
			System.out.println("When init: "+fle.toString()+"\n");
			invalidLicenses=true;
         ErrorMessage.doErrMessage(invalidMsg);
		}
		catch(Exception e)
		{
			 System.out.println("When init gral: "+e.toString());
			 System.out.println("License server down ? ");
			 serverDown=true;
           ErrorMessage.doErrMessage(noServerMsg);
		}

		// record the license file in the registry
		if (DSIProductInfo.getProduct() == 3)
		{
			if (SystemInfo.OS_NAME.startsWith("window"))
			{
				try {
					MathFlowUtil.setMFRegKey("LicenseFile", licFile);
				} catch (Exception exc) {
					System.out.println(
						"When writing to Registry: Exception: "+exc);
				} catch (Error errr) {
					System.out.println(
						"When writing to Registry: Error: "+errr);
				}
			}
		}
	}	
	// The shared instance is created even when licFile is null or the checks failed. Callers then
	// see every feature flag false.
	my_instance = new MathFlowLicense();
}

    private static void checkValidity(telberenInfo di) throws FlexlmException
    {
        // ls is replaced on each call, so the fallback path rebuilds all feature arrays against
        // the second source.
        ls = LicenseSource.createLicenseSource(licFile, di, null);
		  if (debug) System.out.println("LicenseSource ls="+ls);
		  // query the server; failures are only logged
		  try {
		  	// Server info is queried only for its side effects. A failure here must not stop the
		  	// feature list from being read.
		  	ls.getServerInfo();
		  }
	  	catch (Exception e){ System.out.println(e); };

		// Get the list of available features covered by the license
		String[] listall = ls.getFeatureList();
		// keep only the features this class knows about
		Vector vtmp = new Vector();
		for (int i = 0; i < listall .length; i++)
		{
			// Features not named here never get an index, so they cannot be checked out or
			// reported. The XMetaL and XPP names are kept in fl even though isValidFeature rejects
			// them.
			if (
			   (listall[i].equals(EDITOR_FEATURE) ||
					listall[i].equals(EPS_FEATURE) ||
					listall[i].equals(DRAFT_FEATURE) ||
					listall[i].equals(MP_FEATURE) ||
					listall[i].equals(WORDEXCHANGE_FEATURE) ||
					// also accept the XMetaL and XPP editor features
					listall[i].equals("XMETAL_Editor") ||
					listall[i].equals("XPP_Editor"))) 
			{
				vtmp.addElement(listall[i]);
			}
		}
		fl = new String[vtmp.size()];
		vtmp.copyInto(fl);
		licenses = new com.macrovision.flexlm.License[fl.length];
		fs = new FeatureSpecifier[fl.length];
		for (int i = 0; i < fl.length; i++)
		{
			// Each specifier asks for the running product version, so a license for another
			// version is not matched.
			fs[i] = new FeatureSpecifier(fl[i],VersionInfo.getVersion());
			licenses[i] = new com.macrovision.flexlm.License(fs[i], ls);
			if (debug)
			{
				System.out.println("Feature List["+i+"] = "+fl[i]);
				System.out.println("FeatureSpecifier["+i+"] = "+fs[i]);
				System.out.println("License["+i+"] = "+licenses[i]);
			}
		}

	}

/**
 * Checks out a license with the given feature name.  If no license
 * can be checked out, this method will throw up an error dialog.
**/
	public void checkOutLicense(String feature)
	{
		if (debug) System.out.println("Checking out: "+feature);
		// The validity test runs before the state checks, so an unknown name is ignored silently,
		// with no error dialog.
		if (!isValidFeature(feature)) {return;}
		if (serverDown || invalidLicenses) return;
		if (licFile == null)
		{
            ErrorMessage.doErrMessage(invalidMsg);
			return;
		}


		int featureIdx = -1;
		for (int i = 0; i < fl.length; i++)
		{
			if (fl[i].equals(feature))
			{
				featureIdx = i;
				break;
			}
		}
		if (debug) System.out.println("featureIdx: "+featureIdx);
		String errs="";
		// A feature that is valid but absent from the license source produces no message at all.
		if (featureIdx != -1)
		{
		   // try to get the socket
		if (DSIProductInfo.getProduct() == 3 )
		{
			if (!SystemInfo.OS_NAME.startsWith("window"))
			{
				try 
				{
					// Binding this feature's fixed local port marks it as in use on this machine,
					// and the socket stays open until check-in. If the bind fails, a second
					// instance probably holds it, and the server's usage answer decides whether to
					// refuse with the one-instance message.
					ssocket[featureIdx]=new ServerSocket(port[featureIdx]);
				}
				catch (IOException e) 
				{
					// try checking if a licence is already out
					try {
						ls.getFeatureUsage(fs[featureIdx]);
					} catch (FlexlmException fle) {
						if(fle.getMajor() == -3) {
							String msg = Messages.getString("Another instance of MathFlow is already running on your system,")+"\n";
							msg += Messages.getString("while your license has a limit of one instance per machine.")+"\n";
							ErrorMessage.doErrMessage(msg+"(featureID = "+featureIdx+" Port "+port[featureIdx]+")");
							return;
						}
					} catch (Exception exc) {}
				}
				catch(ArrayIndexOutOfBoundsException ae) {}
			}
		}
			try
			{
				// WordExchange is never checked out from the server. Being valid and present in fl
				// is enough to mark it licensed.
				if (feature.equals(WORDEXCHANGE_FEATURE)) { setLicensedFeature(feature,true); }
				else
				{
					// The editor never lingers after release, whatever setLinger sets. The other
					// features use LINGER.
					if (feature.equals(EDITOR_FEATURE)) licenses[featureIdx].setLinger(0);
					else licenses[featureIdx].setLinger(LINGER);
					boolean iscall = licenses[featureIdx].checkout(1);
					if (debug) System.out.println("After trying to checkout: "+feature+ " -> " + iscall);
					setLicensedFeature(feature, iscall);
					// Expiration is checked right after checkout so the expiring warning below can
					// fire on this same call.
					checkExpiration(feature, featureIdx);
				}
			}
			catch(FlexlmException fle)
			{
				try
				{
					if(fle.getMajor() == -5)
					{
						errs += Messages.getString("The feature {0} has no valid license",feature)+"\n";
					}
					else if(fle.getMajor() == -4)
					{
						errs += Messages.getString("The feature {0} has all licenses in use.",feature)+"\n";
					}
					else if(fle.getMajor() == -39)
					{
						errs += Messages.getString("User/host not on INCLUDE list for feature {0}.",feature)+
								Messages.getString(" Not checked out.")+
								"\n";
					}
					else
					{
						errs += Messages.getString("Could not check out {0}:",feature)+fle.getMessage()+"\n";
					}
				}
				catch(Exception e)
				{
					errs += Messages.getString("Could not check out {0}, moreover:",feature)+e.getMessage()+"\n";
				}
			}
		}

		if(errs.length()>0)
			ErrorMessage.doErrMessage(errs);

      // The expiring warning appears at most once per process, even if later checkouts set
      // warnExpiring again.
      if (warnExpiring && !warnExpiringAlreadyShown)
      {
      	warnExpiring=false;   // only issue this warning once...
      	warnExpiringAlreadyShown = true;
			ErrorMessage.doErrMessage(expiringMsg);
      }
   }

	/**
	 * Releases every feature. The flags are cleared first so they read false even when no licenses
	 * were ever set up.
	 */
	public void checkInLicenses()
	{
	   // reset all the feature flags
		hasEditor=false;
		hasDraft=false;
		hasEPS=false;
		hasMP=false;
		hasImport=false;

		// With no licenses there is nothing to release, but the flags above are already cleared.
		if (licenses == null) return;

		// close the sockets, then release all features
		for (int i = 0; i < ssocket.length; i++)
		{
			if (ssocket[i] != null)
			{
				try {
					ssocket[i].close();
				} catch (IOException e) {
				} catch (Exception e) {
				   System.out.println("Unexpected exception when closing socket: "+e);
				}
			}
		} 

		for (int i = 0; i < licenses.length; i++)
		{
				try {
					licenses[i].checkin();
				} catch (FlexlmException e) {
				   System.out.println("Unexpected FlexLMException when checkin in: "+e);
				} catch (Exception e) {
				   System.out.println("Unexpected exception when checkin in: "+e);
				}
		} 
	}


   // Releases a single feature: closes its socket, checks its license in and clears its flag.
	public void checkInLicense(String feature)
	{
	    if(debug) System.out.println("Checking in: "+feature);
		 if (!isValidFeature(feature)) {
   		 if(debug) System.out.println("Not Checking in invalid feature: "+feature);
   		 return;
       }
		 if (licenses == null) return;

		int featureIdx = 0;
		for (int i = 0; i < fl.length; i++)
		{
			if (fl[i].equals(feature))
			{
				featureIdx = i;
				break;
			}
		}
		if(debug) System.out.println("Feature index found: "+featureIdx);

        
		// Only the first five features have a port and socket slot, so the index is bounded before
		// closing; features beyond the socket array are checked in without a socket to close.
		if (featureIdx < ssocket.length && ssocket[featureIdx] != null)
		{
				try {
					ssocket[featureIdx].close();
				} catch (IOException e) {
				   System.out.println("Unexpected ioexception when closing socket: "+e);
				} catch (Exception e) {
				   System.out.println("Unexpected exception when closing socket: "+e);
				}
		}

				try {
					licenses[featureIdx].checkin();
					// reset the corresponding flag
					if (feature.equals(EDITOR_FEATURE)) hasEditor=false;
					else if (feature.equals(EPS_FEATURE)) hasEPS=false;
					else if (feature.equals(DRAFT_FEATURE)) hasDraft=false;
					else if (feature.equals(MP_FEATURE)) hasMP=false;
					else if (feature.equals(WORDEXCHANGE_FEATURE)) hasImport=false;
					
					if (debug) System.out.println("Feature "+feature+" successfully checked in.");
				} catch (FlexlmException e) {
				   System.out.println("Unexpected FlexLMException when checkin in: "+e);
				} catch (Exception e) {
				   System.out.println("Unexpected exception when checkin in: "+e);
				}
	}
// Returns 1 if the feature is currently licensed, 0 otherwise.
	public int LicenseStatus( String feature ) {

		if (feature.equals(EDITOR_FEATURE)) { return hasEditor? 1: 0; }
		// Draft composition is also available to holders of the EPS feature, matching hasDraft().
		if (feature.equals(DRAFT_FEATURE)) { return hasDraft || hasEPS ? 1: 0; }
		if (feature.equals(EPS_FEATURE)) { return hasEPS? 1: 0; }
		if (feature.equals(MP_FEATURE)) { return hasMP? 1: 0; }
		if (feature.equals(WORDEXCHANGE_FEATURE)) { return hasImport? 1: 0; }
		return 0;
	}

//
// each getter sets the cookie so that callers can tell a feature flag was read
//
	public boolean hasImage(){ cookie=OUT_COOKIE; return hasImage; }
	public boolean hasEditor(){ cookie=OUT_COOKIE; return hasEditor; }
	public boolean hasDraft(){ cookie=OUT_COOKIE; return hasDraft || hasEPS; }
	public boolean hasEPS() { cookie=OUT_COOKIE; return hasEPS; }
	public boolean hasMP() { cookie=OUT_COOKIE; return hasMP; }

// WordExchange counts as licensed as soon as it appears in the feature list
	public boolean hasImport() {
		cookie=OUT_COOKIE;
	   if (hasImport || fl == null) return hasImport;
		for (int i = 0; i < fl.length; i++){
			if (fl[i].equals(WORDEXCHANGE_FEATURE))
	   	{
	   		  hasImport=true;
				  break;
		    }
	   }
		return hasImport;
	}

// returns the current cookie and clears it
   public int getCookie()
	{
		int pro=cookie;
		cookie = 0;
		return pro;
	}

	/**
	 * Compares against the current feature names, so any setter called after initialisation
	 * changes what counts as valid.
	 */
	private static boolean isValidFeature(String feature)
	{
		 if (!(feature.equals(EDITOR_FEATURE) ||
				feature.equals(EPS_FEATURE) ||
				feature.equals(MP_FEATURE) ||
				feature.equals(DRAFT_FEATURE) ||
				feature.equals(WORDEXCHANGE_FEATURE)))
		 {
		 	return false;
		}
		else return true;
	}

	private static void setLicensedFeature(String feature, boolean value)
	{
		if (debug) System.out.println("Feature "+feature+" is "+value);
		if (feature.equals(EDITOR_FEATURE)) hasEditor=value;
		else if (feature.equals(DRAFT_FEATURE)) hasDraft=value;
		else if (feature.equals(EPS_FEATURE)) hasEPS=value;
		else if (feature.equals(MP_FEATURE)) hasMP=value;
		else if (feature.equals(WORDEXCHANGE_FEATURE)) hasImport=value;
	}

    public String reportStatus()
	{
		String s="";
		// The host id is worked out on first use and then cached in LMHOSTID.
		if (LMHOSTID == null || LMHOSTID.length()<=0) setHostID();
		if (LMHOSTID != null) s="HOSTID:    "+LMHOSTID+"\n";
		if (licFile == null) return s + invalidMsg;
		if (serverDown) return s + noServerMsg;
		if (invalidLicenses) return s + invalidMsg;
		
		// Detailed reporting only runs when the license source loaded without error.
		return reportStatus(licFile);
	}

	private static String reportStatus(String lic)
	{
		String s="";
		if (LMHOSTID == null || LMHOSTID.length()<=0) setHostID();
		if (LMHOSTID != null) s="HOSTID:    "+LMHOSTID+"\n";
		String features="";

		String topLevel = Messages.getString("License file:")+"\n   "+lic+"\n";
		String licenObt = Messages.getString("Available Features:")+"\n";
      // set when the current feature is a composition feature
      int comp = 0;
		String composFeats = "";
		FeatureUsage fu=null;
		int ss=0, sn=0;
		String expDet = "", feat = "";

		if (fl == null)
		{
			features += Messages.getString("None")+"\n";
		}
		else
		{
			for(int i = 0; i < fl.length; i++)
			{
				try
				{
				// Calling checkExpiration here can also set warnExpiring as a side effect of
				// building the report.
				expDet = checkExpiration(fl[i],i);
				feat =  "   ";
				if (fl[i].equals(EDITOR_FEATURE))
				{
					feat += "Editor";
				}
				else if (fl[i].equals(DRAFT_FEATURE))
				{
					comp = 1;
					feat += "   Draft quality PDF";
				}
				else if (fl[i].equals(EPS_FEATURE))
				{
					comp = 1;
					feat+="   High quality PDF";
				}
				else if (fl[i].equals(MP_FEATURE))
				{
					comp = 1;
					feat+="   HTML";
				}
				else if (fl[i].equals(WORDEXCHANGE_FEATURE))
				{
					feat += "Word Exchange";
				}
				else
				{
					feat += Messages.getString("Unknown Feature")+" ("+fl[i]+")";
				}


				fu = ls.getFeatureUsage(fs[i]);
			   ss = fu.getCount();
				sn = fu.getCountInUse();

				// The user list is requested under a fixed vendor name. Users are joined with ",
				// ", and the last one ends the line.
				Userlist ul = ls.getUserlist("telberen",fl[i]);
				String userline="";
				if (ul != null)
				{
					Userdata[] ud = ul.getUserdata();
					if (ud != null && ud.length > 0)
					{
						userline = "                    in use by ";
						for (int uloop = 0; uloop < ud.length - 1; uloop++)
						{
							userline += ud[uloop].getUsername()+", ";
						}
						userline += ud[ud.length-1].getUsername()+"\n";
					}
				}

				feat += ":\t\t "+Messages.getString("{0} licenses ({1} in use)",new String[] { ss+"", sn+"" })+"\n"+
						userline + expDet;
				}
				catch(FlexlmException fle)
				{
				  // Any failure code other than this one ends the whole report with just that
				  // message, dropping the features gathered so far.
				  if (fle.getMajor() != -3)
					  return fle.getMessage();
				  else
				  {
  					  // uncounted -> just show the expiration information if any
					  feat += "\t\t "+expDet;
     			     // expDet already ends with \n unless it is empty
					  if (expDet.length() == 0)
						  feat += "\n";
				  }
				}
				catch(Exception e)
				{
					if (debug)
					{
					   System.out.println("feature "+fl[i]+" -> \n"+e);
					}
					feat += ":\t\t "+Messages.getString("invalid or expired feature")+"\n";
				}
				
				// composition features are listed in their own section
				if(comp != 0)
				{
               composFeats += feat;
					comp = 0;
				}
				else
				{
					features += feat;
				}
			}
      }
      if(!composFeats.equals("")) features += "   "+ Messages.getString("Composition:")+"\n"+composFeats;
		return s + topLevel + licenObt + features;
	}
	
	/**
	 * Gets an array of arrays of strings describing feature usage.  The first array
	 * holds the feature names; the second holds, per feature, "count_inUse",
	 * "uncounted" or "server_error".
	**/
	public static String[][] getFeatureCounts()
	{
		// The counts are computed once and cached. Later calls return the same snapshot, even
		// after checkouts change usage.
		if (featureCounts != null) return featureCounts;
		if (fl == null) return null;

		String feature;

		featureCounts = new String[2][fl.length];
		// Row 0 shares the fl array itself, not a copy. A row 1 entry like "5_2" means 5 licenses,
		// 2 in use.
		featureCounts[0] = fl;
		
		FeatureUsage fu=null;
		int ss=0, sn=0;

		for(int i=0; i<fl.length; i++)
		{
			try
			{
				fu = ls.getFeatureUsage(fs[i]);
				ss = fu.getCount();
				sn = fu.getCountInUse();
				feature = ss + "_" + sn;
			}
			catch(FlexlmException e1)
			{
				if (e1.getMajor() == -3) feature = "uncounted";
				else feature = "server_error";
			}

			featureCounts[1][i] = feature;
		}
		return featureCounts;
	}

// determines the host id: from the preferences file if present, otherwise by running lmhostidcom
   private static void setHostID(){
     // An empty preferences directory skips the file lookup and goes straight to running the host
     // id command.
     if (ApplicationInfo.getPrefDir().length() > 0)
     {
		if (debug)
			System.out.println("preferences dir:"+ApplicationInfo.getPrefDir());
		// grab its lmhostid line if it exist
		try{
			BufferedReader prefFile = new BufferedReader(
					new FileReader(ApplicationInfo.getPrefDir()+ApplicationInfo.getPrefFileName()));
			String line;
			try{
				do
				{
					line=prefFile.readLine();
					if (line != null && line.startsWith("lmhostid="))
					{
						// Strips the 9-character "lmhostid=" prefix, and reading stops at the
						// first match.
						LMHOSTID = line.substring(9);
					}
				} while (line != null && LMHOSTID == null);
			}
			finally{
					prefFile.close();
			}
		} catch(FileNotFoundException e){
			// ignore
		} catch (Exception ex) {}
     }

     // not found in the preferences
     if (LMHOSTID == null || LMHOSTID.length()<=0)
     {
          if (debug) System.out.println("lmhostid command="+lmhostidcom);
          try {
            // execute lmhostid.exe to get the host id
            Process pl = Runtime.getRuntime().exec(new String[] { lmhostidcom });
            // Waiting for the process to exit first means available() should report its full
            // output. The output is split on double quotes, and the id is the second token, the
            // text inside the first quoted pair.
            pl.waitFor();
            InputStream is = pl.getInputStream();
            byte[] bb;
            try {
               bb = new byte[is.available()];
               is.read(bb);
            } finally { is.close();}
            String ss = new String(bb);
            StringTokenizer st = new StringTokenizer(ss,"\"");
            st.nextToken();
            LMHOSTID = st.nextToken();

            // append it to the preferences file (so it is used next time)
            FileWriter tw = null;
            // Opened in append mode, so repeated lookups can add more lmhostid lines, and only the
            // first one is read back.
            tw = new FileWriter(ApplicationInfo.getPrefDir()+ApplicationInfo.getPrefFileName(),true);
            tw.write("lmhostid="+LMHOSTID+"\n");
            tw.close();
          } catch (Exception e) {
             System.out.println("When getting hostid: "+e);
          }
     }
	}

	/**
	 * Returns an indented "(expires on ...)" line ending in a newline, or an empty string for
	 * permanent or valid licenses. It sets warnExpiring when 0 to 7 days remain.
	 */
	private static String checkExpiration(String feat, int featIndex)
	{
		Feature[] feats = null;
		String s = "";
		try {
			feats = ls.getFeatureDetails(feat);
		} catch (Exception e) {
			System.out.println(Messages.getString("Problem getting license feature {0} details: {1}",new String[] { feat, e.toString() }));
		}

		if(feats != null && feats.length > 0)
		{
			int daysLeft = feats[0].daysUntilExpiration();
			// Only the first feature line's expiry is considered when several exist.
			if (daysLeft >= 0 && daysLeft < 8)  warnExpiring = true;
			String expire = feats[0].getExpirationDate();
			if(!expire.toLowerCase().equals("permanent"))
			{
				s = "      " + Messages.getString("(expires on {0})",expire)
						+ "\n";
			}
			else
			{
				s = "";
			}
		}
		else
		{
			// no feature details: try a checkout to find out why
			try {
			   // With no feature details, a trial checkout classifies the failure. A successful
			   // checkout is returned right away so no seat stays held.
			   if(licenses[featIndex].checkout(1)) licenses[featIndex].checkin();
			   s = "";
			} catch(FlexlmException e) {
				if(e.getMajor() == -10)
				{
					s = "      " + Messages.getString("(expired)")+"\n";
				}
				else if(e.getMajor() == -9)
				{
					s = "      " + Messages.getString("(locked to a different host)")+"\n";
				}
				else
				{
					s = "      " + Messages.getString("(not valid)")+"\n";
				}
			}
		}
		return s;
   }

	/**
	 * Returns the host ID, if it has been determined
	**/
	public String getHostID()
	{
		return LMHOSTID;
	}

	/**
	 * Sets the name of the editor feature for use by this machine's server.
	**/
	public void setEditorFeature(String ef)
	{
		// These setters change static names shared by every caller. They only affect later
		// lookups, because fl and fs were built in the static initialiser.
		MathFlowLicense.EDITOR_FEATURE = ef;
	}
	/**
	 * Sets the name of the eps render feature for use by this machine's server.
	**/
	public void setEPSFeature(String eps)
	{
		MathFlowLicense.EPS_FEATURE = eps;
	}

   public void setDraftFeature(String df)
     {
        MathFlowLicense.DRAFT_FEATURE = df;
     }

	/**
	 * Sets the name of the multi-page render feature for use by this machine's server.
	**/
	public void setMPFeature(String mp)
	{
		MathFlowLicense.MP_FEATURE = mp;
	}

	/**
	 * Sets the name of the word exchange feature for use by this machine's server.
	**/
	public void setExchangeFeature(String we)
	{
		MathFlowLicense.WORDEXCHANGE_FEATURE = we;
	}

	/**
	 * Sets the name of the expected license file.  This is used simply for error messages.
	**/
	public void setExpectedLicenseFile(String elf)
	{
		MathFlowLicense.EXPECTEDLICFILE = elf;
	}

	/**
	 * Sets the executable used to determine the hostid for this machine
	**/
	public void setLMHostIDExec(String exec)
	{
		MathFlowLicense.lmhostidcom = exec;
	}

	/**
	 * Sets the linger time in seconds (0 is no linger time)
	**/
	public void setLinger(int linger)
	{
		MathFlowLicense.LINGER = linger;
	}

// returns the shared instance
   public static MathFlowLicense getInstance(){
      return my_instance;
   }

	/**
	 * Enables/Disables debugging.  When enabled, System.out will be used to output
	 * debugging messages.
	**/
	public static void setDebug(boolean val)
	{
		debug = val;
	}

	/**
	 * Whether or not debugging is enabled
	**/
	public static boolean getDebug()
	{
		return debug;
	}

	// prints the license status, the system properties and the local host name
	public static void main(String[] args)
     {
        // Running main triggers the static initialiser, including the license checks and any error
        // dialogs.
        MathFlowLicense mfl = new MathFlowLicense();
		  System.out.println(mfl.reportStatus());
		  Properties p = System.getProperties();
        Set set = new TreeSet(p.keySet());
		  for (Iterator it = set.iterator(); it.hasNext(); )
		  {
		  	  String key = (String)(it.next());
			  System.out.println(key+"="+p.get(key));
		  }
		  try {
		    System.out.println(InetAddress.getLocalHost().getHostName());
		  } catch (Exception e) { e.printStackTrace(); }
    }
}
