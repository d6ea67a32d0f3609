// Stand-in for AE2's appeng.api.networking.security.IActionSource, written from chaosmod's calls.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/** Who causes a storage operation. */
public interface IActionSource
{
    Optional<Player> player();

    static IActionSource empty()
    {
        return Optional::empty;
    }
}
