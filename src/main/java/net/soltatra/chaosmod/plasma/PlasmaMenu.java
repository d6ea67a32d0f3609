/*
 * Backs the plasma reactor terminal screen with the 36 player inventory slots and an NBT state tag
 * that the screen reads. On the server side, m_38946_ sends a PlasmaStatePacket to the viewing
 * player, at most once every 5 game-time ticks and only when the machine snapshot has changed.
 * m_6366_ runs a machine action and then forces an immediate send. On the side where f_46443_ is
 * set, state starts from the machine's view tag, and PlasmaStatePacket replaces it later.
 */
package net.soltatra.chaosmod.plasma;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PlasmaMenu extends AbstractContainerMenu {
    public PlasmaMachineEntity machine; public final BlockPos terminalPos; public CompoundTag state = new CompoundTag(); private final Player viewer; private long lastSync=-100L; private CompoundTag previous;
    public PlasmaMenu(int id, Inventory inv, FriendlyByteBuf b){this(id,inv,b.m_130135_());}
    /**
     * Looks up the block entity at the decoded position in the viewer's level; anything other than
     * a PlasmaMachineEntity leaves the menu with a null machine.
     */
    private PlasmaMenu(int id, Inventory inv, BlockPos pos){this(id,inv,inv.f_35978_.m_9236_().m_7702_(pos) instanceof PlasmaMachineEntity m?m:null,pos);}
    public PlasmaMenu(int id, Inventory inv, PlasmaMachineEntity m){this(id,inv,m,m!=null?m.m_58899_():BlockPos.f_121853_);}
    public PlasmaMenu(int id, Inventory inv, PlasmaMachineEntity m, BlockPos p){
        super((MenuType<?>) PlasmaContent.MENU.get(),id); machine=m; terminalPos=p.m_7949_(); viewer=inv.f_35978_;
        // Adds inventory indices 9 to 35 in three rows; for example, r=1 and c=2 give index 20 at
        // x=136, y=266.
        for(int r=0;r<3;r++)for(int c=0;c<9;c++)m_38897_(new Slot(inv,c+r*9+9,100+c*18,248+r*18));
        for(int c=0;c<9;c++)m_38897_(new Slot(inv,c,100+c*18,306));
        state=m==null?new CompoundTag():(inv.f_35978_.m_9236_().f_46443_?m.view.m_6426_():m.snapshot());
    }
    @Override public boolean m_6875_(Player p){return p.m_9236_().f_46443_||(machine!=null&&!machine.m_58901_()&&p.m_9236_()==machine.m_58904_()&&p.m_20238_(terminalPos.m_252807_())<=64.0);}
    /**
     * Because lastSync starts at -100, the first call is never throttled; previous being null on
     * that call makes the first snapshot always differ, so it is sent.
     */
    @Override public void m_38946_(){super.m_38946_();if(!(viewer instanceof ServerPlayer sp)||!m_6875_(sp)||sp.m_9236_().m_46467_()-lastSync<5)return;lastSync=sp.m_9236_().m_46467_();CompoundTag next=machine.snapshot();if(!next.equals(previous)){previous=next.m_6426_();ModMessages.sendToPlayer(new PlasmaStatePacket(terminalPos,next),sp);}}
    /**
     * Clearing lastSync and previous lets the following m_38946_ call skip both the tick throttle
     * and the unchanged-state check.
     */
    @Override public boolean m_6366_(Player p,int action){if(p.m_9236_().f_46443_||!m_6875_(p)||machine==null)return false;boolean ok=machine.action(action);lastSync=-100L;previous=null;m_38946_();return ok;}
    @Override public ItemStack m_7648_(Player p,int i){return ItemStack.f_41583_;}
}
