/*
 * Carries a machine position and its NBT state to a player. On arrival it applies the tag to the
 * block entity at that position in the local world. If the player's open menu is a PlasmaMenu for
 * the same position, it also links a missing machine and replaces the menu's state.
 */
package net.soltatra.chaosmod.plasma;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PlasmaStatePacket(BlockPos pos, CompoundTag data){
    /**
     * Writes the position before the tag, matching the read order in the buffer constructor;
     * handle queues apply through enqueueWork and always reports the packet as handled.
     */
    public PlasmaStatePacket(FriendlyByteBuf b){this(b.m_130135_(),b.m_130260_());} public void toBytes(FriendlyByteBuf b){b.m_130064_(pos);b.m_130079_(data);} public boolean handle(Supplier<NetworkEvent.Context> c){c.get().enqueueWork(()->Client.apply(this));return true;}
    /**
     * The menu update is checked separately from the block entity update, so menu state still
     * changes when the block entity is not a PlasmaMachineEntity.
     */
    private static final class Client {private static void apply(PlasmaStatePacket p){Minecraft mc=Minecraft.m_91087_();if(mc.f_91073_!=null&&p.pos!=null){BlockEntity be=mc.f_91073_.m_7702_(p.pos);if(be instanceof PlasmaMachineEntity m&&p.data!=null)m.handleUpdateTag(p.data);}if(mc.f_91074_!=null&&mc.f_91074_.f_36096_ instanceof PlasmaMenu menu&&p.data!=null&&menu.terminalPos!=null&&menu.terminalPos.equals(p.pos)){if(menu.machine==null&&mc.f_91073_!=null){BlockEntity be=mc.f_91073_.m_7702_(p.pos);if(be instanceof PlasmaMachineEntity m)menu.machine=m;}menu.state=p.data.m_6426_();}}}
}
