// Stand-in for Jade's snownee.jade.api.Accessor, written from chaosmod's calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** What the player looks at, on either side; getServerData is the tag filled by the server data providers. */
public interface Accessor<T extends HitResult>
{
    Level getLevel();

    Player getPlayer();

    CompoundTag getServerData();

    T getHitResult();

    boolean isServerConnected();
}
