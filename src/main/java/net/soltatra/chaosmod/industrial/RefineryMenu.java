/*
 * Builds the container screen for a refinery machine: 36 paged input and output slots, three fixed
 * item slots, a paged view of the stabilizer storage, and the viewer's inventory, in that slot
 * order. Button ids sent to the server change per-viewer view state (tab, pages, selected profile)
 * or edit the machine's processing profiles, after which a snapshot is pushed at once. Otherwise,
 * broadcasts resend the snapshot packet no more often than every 10 level ticks. Shift-clicks move
 * items between the machine block and the player inventory, using slot indices below MACHINE_SLOTS
 * as the machine side.
 */
package net.soltatra.chaosmod.industrial;

import java.util.List;

import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class RefineryMenu extends AbstractContainerMenu {
    /**
     * View state for this viewer only; every page field is a zero-based page index kept in range
     * by the button handler.
     */
    public final RefineryEntity machine; public int tab, page, stabilizerPage, recipePage, selectedProfile, inputPage, outputPage;
    /**
     * 51 is 36 paged cells plus 3 item slots plus 12 stabilizer cells; lastSync starts at -100 so
     * the first broadcast always passes the 10-tick gap check.
     */
    public static final int MACHINE_SLOTS = 51; private final Player viewer; private long lastSync = -100L;
    /**
     * The machine is looked up from the block position read from the buffer and cast, so that
     * position must hold a RefineryEntity.
     */
    public RefineryMenu(int id, Inventory inv, FriendlyByteBuf buf) { this(id, inv, (RefineryEntity) inv.f_35978_.m_9236_().m_7702_(buf.m_130135_())); }
    public RefineryMenu(int id, Inventory inv, RefineryEntity be) {
        super(ModMenuTypes.INDUSTRIAL_REFINERY.get(), id); this.machine=be; this.viewer=inv.f_35978_;
        // The suppliers are read lazily, so page changes take effect without rebuilding the slots.
        IndustrialPagedInventory inputPageInventory = new IndustrialPagedInventory(be.inputs, () -> inv.f_35978_.m_9236_().f_46443_, () -> this.inputPage, () -> be.view.m_128451_("ActiveItemSlots"));
        IndustrialPagedInventory outputPageInventory = new IndustrialPagedInventory(be.outputs, () -> inv.f_35978_.m_9236_().f_46443_, () -> this.outputPage, () -> be.view.m_128451_("ActiveItemSlots"));
        // Side 0 is the input column and side 1 the output column; cell 10 of the output lands at
        // x=14+188+18=220, y=76+18=94.
        for(int side=0;side<2;side++) for(int cell=0;cell<18;cell++){ final int column=side,index=cell;
            // A cell is shown only on tab 2 and while page*18+cell is below the slot count, e.g.
            // input page 1, cell 3 is index 21; the first override returns false for every output
            // cell.
            this.m_38897_(new SlotItemHandler(side==0?inputPageInventory:outputPageInventory,cell,14+side*188+(cell%9)*18,76+(cell/9)*18){public boolean m_5857_(ItemStack s){return column==0&&super.m_5857_(s);}public boolean m_6659_(){return RefineryMenu.this.tab==2&&((column==0?RefineryMenu.this.inputPage:RefineryMenu.this.outputPage)*18+index<(inv.f_35978_.m_9236_().f_46443_?be.view.m_128451_(column==0?"InputSlots":"OutputSlots"):(column==0?be.inputs:be.outputs).getSlots()));}});}
        // Handler indices 37 to 39 of the item storage, spaced 20 apart from x=250.
        for(int i=37;i<40;i++) this.m_38897_(new SlotItemHandler(be.items,i,250+(i-37)*20,156){public boolean m_6659_(){return RefineryMenu.this.tab==2;}});
        ItemStackHandler clientItems = new ItemStackHandler(12);
        // Shows the stabilizer storage twelve slots per page; the client works on a local preview buffer.
        IItemHandlerModifiable paged = new IItemHandlerModifiable() {
            // Maps a visible cell to storage: page 2, cell 5 is stabilizer index 29.
            private int index(int s){return RefineryMenu.this.stabilizerPage*12+s;}
            // Cells past the end of storage read as empty and reject writes and inserts.
            private boolean valid(int s){return s>=0&&s<12&&index(s)<(be.stabilizers.getSlots());}
            public int getSlots(){return 12;}
            public ItemStack getStackInSlot(int s){return inv.f_35978_.m_9236_().f_46443_?clientItems.getStackInSlot(s):(valid(s)?be.stabilizers.getStackInSlot(index(s)):ItemStack.f_41583_);}
            public void setStackInSlot(int s,ItemStack stack){if(inv.f_35978_.m_9236_().f_46443_)clientItems.setStackInSlot(s,stack);else if(valid(s))be.stabilizers.setStackInSlot(index(s),stack);}
            public int getSlotLimit(int s){return 64;}
            public boolean isItemValid(int s,ItemStack stack){return inv.f_35978_.m_9236_().f_46443_?RefinerStability.isFlux(stack):(valid(s)&&be.stabilizers.isItemValid(index(s),stack));}
            public ItemStack insertItem(int s,ItemStack stack,boolean sim){return inv.f_35978_.m_9236_().f_46443_?clientItems.insertItem(s,stack,sim):(valid(s)?be.stabilizers.insertItem(index(s),stack,sim):stack);}
            public ItemStack extractItem(int s,int amount,boolean sim){return inv.f_35978_.m_9236_().f_46443_?clientItems.extractItem(s,amount,sim):(valid(s)?be.stabilizers.extractItem(index(s),amount,sim):ItemStack.f_41583_);}
        };
        // Six cells per row over two rows, with the same bound on page*12+cell as the storage
        // mapping.
        for(int i=0;i<12;i++){final int cell=i;this.m_38897_(new SlotItemHandler(paged,i,14+i%6*18,156+(i/6)*18){public boolean m_6659_(){return RefineryMenu.this.tab==2&&RefineryMenu.this.stabilizerPage*12+cell<(inv.f_35978_.m_9236_().f_46443_?be.view.m_128451_("StoredStabilizerSlots"):be.stabilizers.getSlots());}});}
        // Main inventory uses indices 9 to 35 on three rows; hotbar indices 0 to 8 follow on their
        // own row.
        for(int y=0;y<3;y++)for(int x=0;x<9;x++)this.m_38897_(new Slot(inv,x+y*9+9,109+x*18,267+y*18));
        for(int x=0;x<9;x++)this.m_38897_(new Slot(inv,x,109+x*18,325));
    }
    /**
     * Clearing lastSync makes the broadcast below send the snapshot immediately.
     */
    public void refresh(){lastSync=-100L;this.m_38946_();}
    /**
     * Fails once the machine is removed, replaced at its position, or the distance check against
     * its position exceeds 64.
     */
    public boolean m_6875_(Player p){return !machine.m_58901_()&&p.m_9236_().m_7702_(machine.m_58899_())==machine&&p.m_20238_(machine.m_58899_().m_252807_())<=64;}
    /**
     * The snapshot carries page, recipePage and selectedProfile so the client sees the page it is
     * viewing.
     */
    public void m_38946_(){super.m_38946_();if(viewer instanceof ServerPlayer p&&p.m_9236_().m_46467_()-lastSync>=10){lastSync=p.m_9236_().m_46467_();p.f_8906_.m_9829_(ClientboundBlockEntityDataPacket.m_195642_(machine,b->machine.snapshot(page,recipePage,selectedProfile)));}}
    /**
     * Clamps and stores selectedProfile before reading, so a shrunken profile list still yields
     * its last entry.
     */
    private ProcessingProfile selected(){List<ProcessingProfile> list=machine.profiles();selectedProfile=Math.max(0,Math.min(list.size()-1,selectedProfile));return list.get(selectedProfile);}
    /**
     * Profile-editing ids also need the player check m_36326_; every accepted id forces an
     * immediate resync, and unknown ids return false. Next-page ids clamp to the last page,
     * (count-1)/perPage, e.g. 30 stabilizer slots give page 2 at 12 per page; chambers use 6,
     * recipes 4, input and output 18. Ids 30 and 31 wrap: with 3 profiles, going back from 0 gives
     * (0+2)%3=2.
     */
    public boolean m_6366_(Player p,int id){if(!m_6875_(p)||p.m_5833_()||p.m_9236_().f_46443_)return false;
        // Ids 0 to 5 pick a tab, resetting page for tab 1 and recipePage for tab 3. Ids 42 to 47
        // adjust the target and 48 to 53 the resume value by the steps table, e.g. id 44 is -1 and
        // id 50 is +1. Ids 100 to 103 toggle recipe recipePage*4+offset and ignore indices past
        // the list.
        if(id>=0&&id<6){tab=id;if(tab==1)page=0;if(tab==3)recipePage=0;}
        else if(id==10&&p.m_36326_()){machine.enabled=!machine.enabled;machine.m_6596_();}
        else if(id==11)machine.dirty=true;
        else if(id==14)stabilizerPage=Math.max(0,stabilizerPage-1);
        else if(id==15)stabilizerPage=Math.min(Math.max(0,(machine.stabilizers.getSlots()-1)/12),stabilizerPage+1);
        else if(id==12)page=Math.max(0,page-1);else if(id==13)page=Math.min(Math.max(0,(machine.structure==null?0:machine.structure.chambers.size()-1)/6),page+1);
        else if(id==20)recipePage=Math.max(0,recipePage-1);else if(id==21){var avs=machine.getAvailableRecipes();int total=avs.size();recipePage=Math.min(Math.max(0,(total-1)/4),recipePage+1);} else if(id==22&&p.m_36326_()){selected().allowAll();machine.clearMissingCache();machine.m_6596_();} else if(id==23&&p.m_36326_()){selected().allowNone();machine.clearMissingCache();machine.m_6596_();} else if(id==24&&p.m_36326_()){selected().invert(machine.getAvailableRecipes());machine.clearMissingCache();machine.m_6596_();}
        else if(id==30){int sz=machine.profiles().size();selectedProfile=(selectedProfile+sz-1)%sz;}else if(id==31){int sz=machine.profiles().size();selectedProfile=(selectedProfile+1)%sz;}
        else if(id==32&&p.m_36326_()){machine.createProfile();selectedProfile=machine.profiles().size()-1;}
        else if(id==33&&p.m_36326_()){if(machine.duplicateProfile(selectedProfile)!=null)selectedProfile=machine.profiles().size()-1;}
        else if(id==34&&p.m_36326_()){if(machine.removeProfile(selectedProfile))selectedProfile=Math.max(0,Math.min(selectedProfile,machine.profiles().size()-1));}
        else if(id==35&&p.m_36326_()){var prof=selected();prof.setEnabled(!prof.enabled());machine.clearMissingCache();machine.m_6596_();}
        else if(id==36&&p.m_36326_()){var prof=selected();prof.toggleAllocationMode();machine.clearMissingCache();machine.m_6596_();}
        else if(id==37&&p.m_36326_()){var prof=selected();prof.adjustAllocation(-10);machine.clearMissingCache();machine.m_6596_();}
        else if(id==38&&p.m_36326_()){var prof=selected();prof.adjustAllocation(-1);machine.clearMissingCache();machine.m_6596_();}
        else if(id==39&&p.m_36326_()){var prof=selected();prof.adjustAllocation(1);machine.clearMissingCache();machine.m_6596_();}
        else if(id==40&&p.m_36326_()){var prof=selected();prof.adjustAllocation(10);machine.clearMissingCache();machine.m_6596_();}
        else if(id==41&&p.m_36326_()){var prof=selected();prof.cyclePriority();machine.clearMissingCache();machine.m_6596_();}
        else if(id>=42&&id<=53&&p.m_36326_()){int[]steps={-512,-64,-1,1,64,512};if(id<48)selected().adjustTarget(steps[id-42]);else selected().adjustResume(steps[id-48]);machine.clearMissingCache();machine.m_6596_();}
        else if(id==54)inputPage=Math.max(0,inputPage-1); else if(id==55)inputPage=Math.min((machine.inputs.getSlots()-1)/18,inputPage+1); else if(id==56)outputPage=Math.max(0,outputPage-1); else if(id==57)outputPage=Math.min((machine.outputs.getSlots()-1)/18,outputPage+1);
        else if(id>=100&&id<104&&p.m_36326_()){int idx=recipePage*4+(id-100);var recs=machine.getAvailableRecipes();if(idx>=0&&idx<recs.size()){selected().toggleRecipe(recs.get(idx).m_6423_().toString(),recs);machine.clearMissingCache();machine.m_6596_();}}
        else return false;lastSync=-100L;m_38946_();return true;
    }
    /**
     * Machine slots move into the player range, filling from its end. Player slots move only on
     * tab 2, first into indices 36 to 50, then the rest to the inputs, merged into cells 0 to 17
     * on one side or inserted straight into the input storage on the other. Nothing is returned
     * unless the count changed; otherwise a copy of the original stack is returned.
     */
    public ItemStack m_7648_(Player p,int i){if(i<0||i>=this.f_38839_.size()||!this.f_38839_.get(i).m_6659_()||!this.f_38839_.get(i).m_6657_())return ItemStack.f_41583_;Slot s=this.f_38839_.get(i);ItemStack stack=s.m_7993_();ItemStack old=stack.m_41777_();boolean moved;if(i<MACHINE_SLOTS){moved=this.m_38903_(stack,MACHINE_SLOTS,this.f_38839_.size(),true);}else if(tab==2){int before=stack.m_41613_();this.m_38903_(stack,36,MACHINE_SLOTS,false);if(!stack.m_41619_()){if(p.m_9236_().f_46443_)this.m_38903_(stack,0,18,false);else stack.m_41764_(machine.inputs.insertStack(stack,false).m_41613_());}moved=before!=stack.m_41613_();}else moved=false;if(!moved)return ItemStack.f_41583_;if(stack.m_41619_())s.m_5852_(ItemStack.f_41583_);else s.m_6654_();return old;}
}
