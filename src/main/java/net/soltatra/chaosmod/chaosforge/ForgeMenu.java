/*
 * Container menu that ties a player to a ForgeMachineEntity. It lays out the machine's 36 input
 * slots, one output slot and the player's 36 inventory slots. It checks access, handles four
 * button ids and shift-moves, and on the server pushes machine snapshots to the viewing player.
 * Those pushes are checked at most once per 5 game ticks and are sent only when the snapshot
 * differs from the last one sent.
 */
package net.soltatra.chaosmod.chaosforge;

import java.util.List;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

public final class ForgeMenu extends AbstractContainerMenu {
    public final ForgeMachineEntity machine;
    public CompoundTag state = new CompoundTag();
    private final Player viewer;
    private CompoundTag previous;
    /**
     * Starting at -100 makes the 5-tick gap check pass at once, so the first broadcast always
     * compares and sends.
     */
    private long lastSync=-100;

    /**
     * On this path the buffer carries the machine position, which is looked up in the player's own
     * level and cast, so any other entity type there fails the cast.
     */
    public ForgeMenu(int id, Inventory inv, FriendlyByteBuf buf) { this(id,inv,(ForgeMachineEntity)inv.f_35978_.m_9236_().m_7702_(buf.m_130135_())); }
    public ForgeMenu(int id, Inventory inv, ForgeMachineEntity machine) {
        super(ForgeContent.MENU.get(),id); this.machine=machine; viewer=inv.f_35978_;
        // Menu indices 0-35 are input slots in rows of nine; for example, i=10 gives column 1 and
        // row 1, so x=34 and y=208.
        for(int i=0;i<36;i++) m_38897_(new SlotItemHandler(machine.items,i,16+i%9*18,190+i/9*18));
        m_38897_(new SlotItemHandler(machine.items,36,400,214){@Override public boolean m_5857_(ItemStack s){return false;}});
        // Player slots follow at menu indices 37-72: the 27 main-inventory slots, then the nine
        // hotbar slots on the row below.
        for(int r=0;r<3;r++) for(int c=0;c<9;c++) m_38897_(new Slot(inv,9+r*9+c,144+c*18,278+r*18));
        for(int c=0;c<9;c++) m_38897_(new Slot(inv,c,144+c*18,336));
        // When the level flag f_46443_ is set, state copies machine.view; otherwise it takes a
        // fresh machine.snapshot().
        state = inv.f_35978_.m_9236_().f_46443_ ? machine.view.m_6426_() : machine.snapshot();
    }
    /**
     * Access holds only while the machine is not removed, shares the player's level and is still
     * the entity at its position, and while the distance check against 64 passes.
     */
    @Override public boolean m_6875_(Player p){return !machine.m_58901_()&&p.m_9236_()==machine.m_58904_()&&p.m_9236_().m_7702_(machine.m_58899_())==machine&&p.m_20238_(machine.m_58899_().m_252807_())<=64;}
    @Override public void m_38946_(){
        super.m_38946_();
        if(viewer instanceof ServerPlayer sp&&m_6875_(sp)&&sp.m_9236_().m_46467_()-lastSync>=5){
            lastSync=sp.m_9236_().m_46467_();
            CompoundTag next=machine.snapshot();
            // A copy is kept as the comparison base, so an unchanged snapshot sends nothing.
            if(!next.equals(previous)){previous=next.m_6426_();ModMessages.sendToPlayer(new ForgeStatePacket(f_38840_,next),sp);}
        }
    }
    @Override public boolean m_6366_(Player p,int id){
        if(p.m_9236_().f_46443_||!m_6875_(p)||p.m_5833_()||!p.m_36326_()||!p.m_9236_().m_7966_(p,machine.m_58899_())||id<0||id>3)return false;
        // Ids 0 and 1 start and stop the machine. Ids 2 and 3 step the selection back or forward
        // with wrap-around, but only when requested() is false. With four recipes and the first
        // one selected, id 2 gives floorMod(-1,4)=3. If the selected id is not found, current is
        // -1, so id 3 picks index 0.
        if(id==0)machine.start(); else if(id==1)machine.stop(); else if(!machine.requested()){List<ChaosAnvilRecipe>r=machine.recipes();if(!r.isEmpty()){int current=-1;for(int i=0;i<r.size();i++)if(r.get(i).m_6423_().equals(machine.selectedId())){current=i;break;}machine.select(Math.floorMod(current+(id==2?-1:1),r.size()));}}
        // Clearing the throttle and the last snapshot forces an immediate resend, so the viewer
        // sees the change from the button.
        lastSync=-100;previous=null;m_38946_();return true;
    }
    @Override public ItemStack m_7648_(Player p,int index){
        if(!m_6875_(p)||index<0||index>=f_38839_.size())return ItemStack.f_41583_;
        Slot slot=f_38839_.get(index); if(!slot.m_6657_()||!slot.m_8010_(p))return ItemStack.f_41583_;
        ItemStack stack=slot.m_7993_(),before=stack.m_41777_();
        // Machine slots 0-36 move into the player range, and player stacks move only into indices
        // 0-35, never into the output slot.
        if(index<37?!m_38903_(stack,37,f_38839_.size(),true):!m_38903_(stack,0,36,false)) return ItemStack.f_41583_;
        if(stack.m_41619_())slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_(); slot.m_142406_(p,stack); return before;
    }
}
