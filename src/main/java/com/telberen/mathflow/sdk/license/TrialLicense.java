/*
 * Runs a per-user trial period for an editor product and keeps its state in the Java user
 * preferences. The constructor derives the product name from the caller's class name and reads a
 * stored marker holding a checksum, an expiration day and a state. If the marker is present, it
 * checks the checksum and the date. If it is absent, it starts a new trial and writes a marker.
 * The instance methods share expirationDate and licenseState, and every path that finds the trial
 * over writes the expired state back, so later runs read it from the marker. getDaysRemaining
 * reads the same marker without an instance.
 */
package com.telberen.mathflow.sdk.license;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import welmefen.resources.Messages;
import welmefen.util.DSIProductInfo;

public class TrialLicense implements LicenseInterface, LicenseConstants
{
   // expiration day, counted in days since the epoch
   private int expirationDate = 0;

   /**
    * Holds a DemoState ordinal; the starting 0 is demoStateInitial until the constructor sets it.
    */
   private int licenseState = 0;
   /**
    * One static node from the user root serves every instance, so markers are stored per
    * operating-system user, not per program run.
    */
   private static java.util.prefs.Preferences systemPref =
                 java.util.prefs.Preferences.userRoot();

   private String productString = "";
   private static int IN_COOKIE            = 227345;
   private static int OUT_COOKIE           = 918873;

   private static int TRIAL_PERIOD_DAYS    = 30;
   private static int CHECK_SUM_SEED       = 43213264;

   private static String MARKER_SEPARATOR  = "z";
   private static int SIMPLE_SUFFIX        = 0x2619;
   private static int STYLE_SUFFIX         = 0x04EB;
   private static int STRUCTURE_SUFFIX     = 0x0FC5;
   private static String PREF_KEY          = "Options2.0c";

   private static int cookie;
   private static boolean goodcookie = false;

   public TrialLicense(String className) throws LicenseException
   {
      // Example: for "x.editor.SimpleEditorApplet", "Editor" is found at 15, giving
      // "x.editor.Simple". The match is case-sensitive, so the lowercase package name is not found
      // here. A name without "Editor", or one starting with it, throws.
      int countIndex = className.indexOf("Editor");
      String productName = "";

      if (countIndex > 0)
      {
         productName = className.substring( 0,countIndex );
      }
      else
      {
         throw new LicenseException(Messages.getString("Invalid caller"));
      }

      // In the same example "editor" is at 2, and skipping it plus the following dot (7
      // characters) leaves "Simple". That is the name used for the preference key.
      countIndex = className.indexOf("editor");;
      if (countIndex > 0)
      {
         // special for the strings like:
         // com.telberen.mathflow.sdk.editor.SimpleEditorApplet names
         productName = productName.substring( countIndex + 7 );
         productString = productName;

         // see if a marker was already stored
         String markerString = systemPref.get( createPrefKey( productName ), "" );
         // An empty result means no marker has been written for this product yet, so a new trial
         // is started in the else branch.
         if (markerString.length() > 0)
         {
            int pieces = 0;
            int caughtState = 0;
            int caughtChecksum = 0;
            int caughtDate = 0;
            String separatedStrings[] = null;

            try
            {
               // A marker such as "z60010z20003z1z" splits into "", checksum, day and state. The
               // leading separator leaves an empty first element, which is why the fields are read
               // from index 1 to 3.
               separatedStrings = markerString.split( MARKER_SEPARATOR );
               // guard against a broken marker

               if (separatedStrings.length > 2)
               {
                  if (separatedStrings[2].length() > 0)
                  {
                     caughtDate = Integer.parseInt(separatedStrings[2]);
                     // pieces collects day plus state, so that it can be checked against the
                     // stored checksum, which was built from the same two values.
                     pieces = caughtDate;
                     expirationDate = caughtDate;
                  }
               }
               if (separatedStrings.length > 3)
               {
                  if (separatedStrings[3].length() > 0)
                  {
                     caughtState = Integer.parseInt(separatedStrings[3]);
                     pieces += caughtState;
                     // Only a value matching a DemoState ordinal (0 to 4) is copied into
                     // licenseState, but pieces still includes the raw value, so an out-of-range
                     // state still takes part in the checksum check.
                     DemoState[] states = DemoState.values();
                     for (DemoState s : states)
                     {
                         if (s.ordinal() == caughtState )
                         {
                            licenseState = caughtState;
                         }
                     }
                  }
               }

               if (separatedStrings.length > 1)
               {
                  if (separatedStrings[1].length() > 0)
                  {
                     caughtChecksum = Integer.parseInt(separatedStrings[1]);
                  }
               }
            }
            catch (NumberFormatException ne)
            {
               // The checksum field is parsed last, so when any field is not numeric,
               // caughtChecksum is still 0 here. Then 2 * 3 plus the seed cannot match, and the
               // marker is treated as expired.
               pieces = 2;
            }
            // On a mismatch, the constructor still returns normally with the expired state stored.
            // isExpired then reports true and the caller decides what to do.
            if (((pieces * 3) + CHECK_SUM_SEED) != caughtChecksum)
            {
               if (licenseState != DemoState.demoStateExpired.ordinal())
               {
                  licenseState = DemoState.demoStateExpired.ordinal();
                  makeLicenseMarker(licenseState);
               }
               return;
            }
            if (isKeyCurrent() == false)
            {
               if (licenseState != DemoState.demoStateExpired.ordinal())
               {
                  licenseState = DemoState.demoStateExpired.ordinal();
                  makeLicenseMarker(licenseState);
               }
               return;
            }
         }
         else
         {
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
            // no marker yet, start the trial period.
            GregorianCalendar addCalendar = new GregorianCalendar();
            GregorianCalendar newCal = new GregorianCalendar();
            // roll changes only the day of the year and wraps within the same year. For example,
            // late December plus 30 days lands in January of the current year, which is before
            // now, so the year is then rolled forward by one.
            addCalendar.roll(Calendar.DAY_OF_YEAR, TRIAL_PERIOD_DAYS);
            if (addCalendar.before(newCal))
               addCalendar.roll(Calendar.YEAR, 1);
            // set the future date
            long millisSinceEpoc = addCalendar.getTimeInMillis();
            // Stored as whole days since the epoch, the same unit as the comparison in
            // isKeyCurrent.
            expirationDate = calcDaysAfterEpoch(millisSinceEpoc);
            licenseState = DemoState.demoStateDemo.ordinal();
            makeLicenseMarker(licenseState);
         }
      }
      else
      {
         throw new LicenseException(Messages.getString("Invalid caller"));
      }
   }

   static void setCookie(int aCookie)
   {
      cookie = aCookie;
      // goodcookie becomes true only when IN_COOKIE is passed.
      goodcookie = (cookie == IN_COOKIE);
   }

   static int getCookie()
   {
      return cookie;
   }

   public boolean isExpired()
   {
      if (licenseState == DemoState.demoStateExpired.ordinal())
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public int getLicenseStatus(String productName)
   {
      // The product name is not used. A check made after the last trial day also stores the
      // expired state through isKeyCurrent.
      if (isKeyCurrent() == false)
      {
          return LICENSE_EXPIRED;
      }
      // if we get here then it's a good license code
      return LICENSE_OK;
   }

   public static String getPurchaseURL()
   {
      return "http://www.vendor.example/en/products/mathflow/mf_eval.htm";
   }

   // days left in the trial, 0 once expired, -1 when no marker is stored
   public static int getDaysRemaining( String productName )
   {
      DSIProductInfo.getProductName(productName);
      int expireDate = 0;
      // The same key is derived as in the constructor, so this reads the marker that the
      // constructor wrote for that product.
      String markerString = systemPref.get(createPrefKey(productName), "");
      if (markerString.length() > 0)
      {
         int caughtState = 0;
         String separatedStrings[] = null;

         try
         {
            separatedStrings = markerString.split(MARKER_SEPARATOR);
            if (separatedStrings.length > 2)
            {
               if (separatedStrings[2].length() > 0)
               {
                  expireDate = Integer.parseInt(separatedStrings[2]);
               }
            }
            if (separatedStrings.length > 3)
            {
               if (separatedStrings[3].length() > 0)
               {
                  int parsedState = Integer.parseInt(separatedStrings[3]);
                  DemoState[] states = DemoState.values();
                  for (DemoState s : states)
                  {
                     if (s.ordinal() == parsedState )
                     {
                        caughtState = parsedState;
                     }
                  }
               }
            }
            // A stored expired state reports 0 even when the stored day is still in the future.
            if (caughtState == DemoState.demoStateExpired.ordinal())
            {
               // already expired
               return 0;
            }
            long millisSinceEpoc = new Date().getTime();
            int todaysDate = calcDaysAfterEpoch(millisSinceEpoc);

            // This is the difference in whole days. It is negative when the day has passed but the
            // expired state was not yet stored, since nothing here rewrites the marker.
            return expireDate - todaysDate;
         }
         catch (NumberFormatException ne)
         {
            // A non-numeric day or state field counts as no days left.
            return 0;
         }
      }
      else
      {
         return -1;
      }
   }

   /*
    * Trial licenses are always available.
    */
   public boolean checkOutLicense( String productName )
   {
      return true;
   }

   /*
    * Nothing to return for a trial license.
    */
   public void checkInLicense( String productName)
   {
   }

   private static int calcDaysAfterEpoch(long millies)
   {
      // This is integer division by 86,400,000 ms, so days are counted from UTC midnight. For
      // example, 172,900,000 ms gives day 2.
      long epocDays = millies / (24 * 60 * 60 * 1000);
      if (epocDays < Integer.MIN_VALUE || epocDays > Integer.MAX_VALUE)
         throw new IllegalArgumentException("Bad time value");

      return (int) epocDays;
   }

   private static String createPrefKey(String productName)
   {
        DSIProductInfo.getProductName(productName);
        String baseKey = PREF_KEY;
        // Only "Simple" and "Style" get their own suffix, and every other name shares the third
        // key. The int suffix is appended in decimal form.
        if( productName.equals("Simple") )
        {
            return baseKey + SIMPLE_SUFFIX;
        }
        else if( productName.equals("Style") )
        {
            return baseKey + STYLE_SUFFIX;
        }
        return baseKey +STRUCTURE_SUFFIX;
   }

   private boolean isKeyCurrent()
   {
      long millisSinceEpoc = new Date().getTime();
      int todaysDate = calcDaysAfterEpoch(millisSinceEpoc);

      // Every date check resets the static cookie to OUT_COOKIE, which leaves goodcookie false.
      TrialLicense.setCookie(OUT_COOKIE);

      // The comparison is inclusive, so the trial is still current on the expiration day itself
      // and ends the day after.
      if (todaysDate <= expirationDate )
      {
         return true;
      }
      //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
      // expired, store that state

      if (licenseState != DemoState.demoStateExpired.ordinal())
      {
         licenseState = DemoState.demoStateExpired.ordinal();
         makeLicenseMarker(licenseState);
      }
      return false;
   }

   private void makeLicenseMarker( int licenseState)
   {
      // An ordinal outside 0 to 4 is not stored in the field, and the marker is then written with
      // the current state.
      if (licenseState >= DemoState.demoStateInitial.ordinal() &&
          licenseState <= DemoState.demoStateRevoked.ordinal() )
      {
         this.licenseState = licenseState;
      }

      // marker format: z<checksum>z<expiration day>z<state>z
      int checkSum = (( expirationDate + this.licenseState ) * 3) + CHECK_SUM_SEED;
      // The checksum is built from the same day and state fields that the constructor adds into
      // pieces, so a marker written here always passes that check until either field is edited.
      String keyString = "" + MARKER_SEPARATOR +
                              checkSum + MARKER_SEPARATOR +
                              expirationDate + MARKER_SEPARATOR +
                              this.licenseState + MARKER_SEPARATOR;

      // This writes into the shared preferences node. productString is set in the constructor
      // before any marker is written, so the key matches the one read back later.
      systemPref.put( createPrefKey(productString), keyString);
   }

   public static enum DemoState
   {
      /**
       * Markers store these ordinals as numbers, so reordering or inserting constants would change
       * the meaning of markers already stored.
       */
      demoStateInitial, demoStateDemo, demoStateNormal, demoStateExpired, demoStateRevoked;
   }


}
