package com.telberen.mathflow.sdk.license;

import welmefen.resources.Messages;

public class LicenseSource implements LicenseConstants
{
    private String licenseString;
    private int  licenseType;
    private LicenseInterface license;

    public LicenseSource(String licenseString) throws LicenseException
    {
        this(licenseString, FLEXLM_LIC);
    }

    /**
     * Any licenseType other than TELBEREN_KEY gives a FlexLM license. A null licenseString fails
     * with a NullPointerException at the length check.
     */
    public LicenseSource(String licenseString, int licenseType) throws LicenseException
    {
        // the caller's class name is taken from the stack trace; only the
        // known editor and composer classes may create a license source.
        // An empty license string falls back to a trial license for that caller.
        String className = new Throwable().getStackTrace()[1].getClassName();

        // Frame 1 is the immediate caller of this constructor. Names must match exactly, so
        // subclasses are refused. When this constructor is reached through the one-argument
        // constructor, frame 1 is LicenseSource itself, which is not in the list.
        if ( !className.equals("com.telberen.mathflow.sdk.editor.StyleEditorApplet") &&
             !className.equals("com.telberen.mathflow.sdk.editor.StyleEditorDialog") &&
             !className.equals("com.telberen.mathflow.sdk.editor.StyleEditorFrame") &&
             !className.equals("com.telberen.mathflow.sdk.editor.StructureEditorApplet") &&
             !className.equals("com.telberen.mathflow.sdk.editor.StructureEditorDialog") &&
             !className.equals("com.telberen.mathflow.sdk.editor.StructureEditorFrame") &&
             !className.equals("com.telberen.mathflow.sdk.editor.SimpleEditorApplet") &&
             !className.equals("com.telberen.mathflow.sdk.editor.SimpleEditorDialog") &&
             !className.equals("com.telberen.mathflow.sdk.editor.SimpleEditorFrame") &&
             !className.equals("com.telberen.mathflow.sdk.editor.SimpleEditorPanel") &&
             !className.equals("com.telberen.mathflow.sdk.composer.EquationComposer") &&
             !className.equals("com.telberen.mathflow.sdk.composer.DocumentComposer")
           )
        {
            throw new LicenseException(Messages.getString("Invalid caller"));
        }

        // if I get here then the caller was good
        // save the key for later
        this.licenseString = licenseString;
        this.licenseType   = licenseType;

        if ( this.licenseString.length() == 0 )
        {
            // The caller's class name lets the trial license work out which product's marker to
            // read or create.
            TrialLicense license = new TrialLicense( className );
            if (license.isExpired())
            {
                String message = Messages.getString( "The license for {0} has expired", "" );
                // The LICENSE_EXPIRED code lets callers tell an expired trial apart from an
                // invalid caller.
                throw new LicenseException(message, LICENSE_EXPIRED);
            }
            // if we get here then it's still good
            this.license = license;
        }
        else
        {
            // A non-empty string is kept as given and handed to the key or FlexLM class.
            if ( licenseType == TELBEREN_KEY )
            {
                this.license = new TelberenKey( this.licenseString );
            }
            else
            {
                // any other type is handled as a FlexLM license
                this.license = new FlexlmLicense( this.licenseString );
            }
        }
    }

	public String getLicenseString()
	{
		return licenseString;
	}

	public int getLicenseType()
	{
		return licenseType;
	}

    public LicenseInterface getLicenseInstance()
    {
        return license;
    }

}
