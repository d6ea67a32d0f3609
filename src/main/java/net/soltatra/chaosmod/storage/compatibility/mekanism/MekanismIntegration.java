/*
 * Checks whether a block entity is a Mekanism QIO component whose frequency the acting owner may
 * use, then either reports an InterfaceStatus or wraps the frequency in a
 * MekanismQIOStorageAdapter. Both public methods run the same checks in the same order: QIO
 * component, frequency present and valid, then the shared owner test in isAuthorized.
 */
package net.soltatra.chaosmod.storage.compatibility.mekanism;

import java.util.UUID;
import java.util.function.Predicate;

import mekanism.api.inventory.qio.IQIOComponent;
import mekanism.api.inventory.qio.IQIOFrequency;
import mekanism.api.security.ISecurityObject;
import mekanism.api.security.SecurityMode;

import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.InterfaceStatus;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.StorageAccessMode;
import net.soltatra.chaosmod.storage.WirelessNetworkSavedData;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class MekanismIntegration
{
    private MekanismIntegration() { }

    /**
     * Only PRIVATE and TRUSTED modes restrict access, and TRUSTED is handled exactly like PRIVATE:
     * no trust list is read, only the owner UUID. The actor passes when the owner is null, matches
     * the actor, or the actor is PUBLIC_SYSTEM_OWNER. The frequency must pass, and so must the
     * block itself when it is an ISecurityObject.
     */
    private static boolean isAuthorized(IQIOFrequency freq, BlockEntity be, UUID actorOwnerId) {
        SecurityMode freqSec = freq.getSecurity();
        if (freqSec == SecurityMode.PRIVATE || freqSec == SecurityMode.TRUSTED) {
            UUID freqOwner = freq.getOwner();
            if (freqOwner != null && !freqOwner.equals(actorOwnerId) && !WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER.equals(actorOwnerId)) return false;
        }
        if (be instanceof ISecurityObject secObj) {
            SecurityMode tileSec = secObj.getSecurityMode();
            if (tileSec == SecurityMode.PRIVATE || tileSec == SecurityMode.TRUSTED) {
                UUID tileOwner = secObj.getOwnerUUID();
                if (tileOwner != null && !tileOwner.equals(actorOwnerId) && !WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER.equals(actorOwnerId)) return false;
            }
        }
        return true;
    }

    @Nullable
    public static InterfaceStatus detectTargetStatus(@Nullable BlockEntity targetBe, UUID actorOwnerId)
    {
        // Null means the target is not a QIO component at all, as distinct from the statuses
        // below. Check order decides which status wins, so a missing frequency is reported before
        // any access denial.
        if (!(targetBe instanceof IQIOComponent qioComp))
            return null;

        IQIOFrequency freq = qioComp.getQIOFrequency();
        if (freq == null)
            return InterfaceStatus.NO_QIO_FREQUENCY_SELECTED;

        if (!freq.isValid())
            return InterfaceStatus.QIO_FREQUENCY_UNAVAILABLE;

        if (!isAuthorized(freq, targetBe, actorOwnerId))
            return InterfaceStatus.NETWORK_ACCESS_DENIED;

        return InterfaceStatus.ONLINE;
    }

    @Nullable
    public static IStorageHandle tryResolveHandle(@Nullable BlockEntity targetBe, UUID actorOwnerId,
            StorageAccessMode mode, int priority, @Nullable Predicate<ItemKey> filter)
    {
        if (!(targetBe instanceof IQIOComponent qioComp))
            return null;

        IQIOFrequency freq = qioComp.getQIOFrequency();
        if (freq == null || !freq.isValid())
            return null;

        if (!isAuthorized(freq, targetBe, actorOwnerId))
            return null;

        // A null owner or name falls back to a fixed part, so an ownerless unnamed frequency gets
        // "qio:public:default". Handles for the same owner and frequency name share an id
        // whichever block they were resolved through.
        String ownerStr = freq.getOwner() != null ? freq.getOwner().toString() : "public";
        String freqName = freq.getName() != null ? freq.getName() : "default";
        String logicalId = "qio:" + ownerStr + ":" + freqName;

        return new MekanismQIOStorageAdapter(logicalId, freq, targetBe, actorOwnerId, mode, priority, filter);
    }
}
