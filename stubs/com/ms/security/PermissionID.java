/*
 * Stand-in for the old Microsoft browser JVM security API (com.ms.security), which only
 * existed inside that JVM. Outside it there are no permissions to assert.
 */
package com.ms.security;

public class PermissionID {
    public static final PermissionID SYSTEM = new PermissionID();
    public static final PermissionID UI = new PermissionID();
}
