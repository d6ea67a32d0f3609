// Stand-in for Jade's snownee.jade.api.view.IServerExtensionProvider, written from chaosmod's calls.
package snownee.jade.api.view;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import snownee.jade.api.IJadeProvider;

public interface IServerExtensionProvider<IN, OUT> extends IJadeProvider
{
    List<ViewGroup<OUT>> getGroups(ServerPlayer player, ServerLevel level, IN target, boolean showDetails);
}
