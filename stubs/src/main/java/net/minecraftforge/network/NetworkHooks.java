// Stand-in for Forge's net.minecraftforge.network.NetworkHooks, written from chaosmod's calls.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks
{
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos)
    {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Opens the server menu and, when the player is the integrated client's player, the client menu built
     * by the menu type's factory from a copy of the written buffer, and its screen from MenuScreens.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter)
    {
        if (player.m_9236_().f_46443_)
        {
            return;
        }
        if (player.standinMenu() != player.f_36095_)
        {
            player.standinMenu().m_6877_(player);
            player.standinSetMenu(player.f_36095_);
            Minecraft.hostServerClosedMenu(player);
        }
        int id = player.standinNextContainerId();
        FriendlyByteBuf written = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(written);
        byte[] bytes = new byte[written.readableBytes()];
        written.readBytes(bytes);
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null)
        {
            return;
        }
        player.standinSetMenu(menu);
        Minecraft.hostServerOpenedMenu(player, menu, provider.m_5446_(), new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
        menu.m_150429_();
    }
}
