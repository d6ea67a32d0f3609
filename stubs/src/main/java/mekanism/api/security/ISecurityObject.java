// Stand-in for Mekanism's mekanism.api.security.ISecurityObject, written from chaosmod's calls.
package mekanism.api.security;

import java.util.UUID;

public interface ISecurityObject
{
    SecurityMode getSecurityMode();

    UUID getOwnerUUID();
}
