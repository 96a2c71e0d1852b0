/*
 * Stand-in for the XML editor host API (com.arbortext.epic), which no registry serves.
 * Outside the host program there is no active document or window, so both lookups answer null.
 */
package com.arbortext.epic;

public interface ADocument {

    String getName();
}
