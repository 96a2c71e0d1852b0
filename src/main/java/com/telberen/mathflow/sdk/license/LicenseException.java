package com.telberen.mathflow.sdk.license;

/**
 * Presently, this only serves as a place to set and store
 * a return code so we know the exact nature of the license
 * failure.
 */

public class LicenseException extends Exception implements LicenseConstants
{
    public LicenseException( String message )
    {
        super( message );
    }

    /**
     * Use this form when the caller must tell expiry apart from other license failures.
     */
    public LicenseException( String message, int code )
    {
        super( message );
        this.code = code;
    }

    public LicenseException( Throwable t )
    {
        super( t );
    }

    public LicenseException( String message, Throwable t )
    {
        super( message, t );
    }

    public void setCode( int code )
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * -1 marks an exception created without a code. The LICENSE_* codes run from 0 to 3, so -1
     * never collides with them.
     */
    private int code = -1;
}
