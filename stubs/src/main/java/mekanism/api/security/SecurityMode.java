// Stand-in for Mekanism's mekanism.api.security.SecurityMode, written from chaosmod's calls.
package mekanism.api.security;

public enum SecurityMode
{
    PUBLIC,
    PRIVATE,
    TRUSTED
}
