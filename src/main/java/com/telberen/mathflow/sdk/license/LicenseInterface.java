package com.telberen.mathflow.sdk.license;

/**
 * Methods shared by the various license types.
 */
public interface LicenseInterface
{
    /*
     * Checks out a license for the given product.
     */
    boolean checkOutLicense( String productName );

    /*
     * Returns a license previously checked out for the given product.
     */
    void checkInLicense( String productName );

    /*
     * Returns one of the LICENSE_* status codes for the given product.
     */
    int getLicenseStatus( String productName );
}
