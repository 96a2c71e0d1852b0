/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which no registry serves.
 * Like a licence server that cannot be reached, it always refuses: no licence source is
 * ever created and no feature is ever checked out.
 */
package com.macrovision.flexlm;

public class Userlist {

    public Userdata[] getUserdata() {
        return new Userdata[0];
    }
}
