/*
 * Builds a container menu over an IndustrialExtractorEntity with 18 paged output slots, three
 * slots of entity.items, 12 paged stabilizer slots and then 36 player inventory slots. Button ids
 * handled in m_6366_ change menu-local state (tab, pages, selected profile) or machine and profile
 * settings, and every accepted id forces a resend of machine.snapshot() to the viewer. m_38946_
 * otherwise sends that snapshot at most once per 5 ticks of level game time. Slot visibility
 * depends on tab being 3 and on page offsets; on the f_46443_ side, counts come from the entity's
 * view tag rather than the live handlers.
 */
package net.soltatra.chaosmod.extractor;

import java.util.List;

import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.industrial.IndustrialPagedInventory;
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

public class IndustrialExtractorMenu extends AbstractContainerMenu {
    public final IndustrialExtractorEntity machine;
    /**
     * outputPage and stabilizerPage are page offsets of 18 and 12 slots; selectedProfileIndex is
     * re-clamped by selectedProfile before use.
     */
    public int outputPage; public int tab = 0; public int selectedProfileIndex=0; public int stabilizerPage=0;
    /**
     * 18 output + 3 item + 12 stabilizer slots; indices below this are machine slots and the rest
     * are player inventory, an ordering m_7648_ relies on.
     */
    public static final int MACHINE_SLOTS = 33;
    /**
     * lastSync starts at -100 so the first m_38946_ call sends at once; refresh and m_6366_ reset
     * it to force the next send.
     */
    private final Player viewer; private long lastSync=-100;
    /**
     * Resolves the entity from the value read off buf through the viewer's level and casts it to
     * IndustrialExtractorEntity.
     */
    public IndustrialExtractorMenu(int id, Inventory inv, FriendlyByteBuf buf) { this(id, inv, (IndustrialExtractorEntity) inv.f_35978_.m_9236_().m_7702_(buf.m_130135_())); }
    public IndustrialExtractorMenu(int id, Inventory inv, IndustrialExtractorEntity entity) {
        super(ExtractorContent.MENU.get(), id); this.machine = entity; this.viewer = inv.f_35978_;
        // The suppliers are read on every access, so changing outputPage later re-pages these
        // slots without rebuilding them.
        IndustrialPagedInventory view = new IndustrialPagedInventory(entity.outputs, () -> inv.f_35978_.m_9236_().f_46443_, () -> outputPage, () -> entity.view.m_128451_("ActiveItemSlots"));
        // Nine columns of 18 px, so slot 10 sits at (32,94); insertion is always refused, and page
        // 1 slot 3 (absolute 21) shows only if the slot count exceeds 21.
        for (int i=0;i<18;i++) { int slot=i; m_38897_(new SlotItemHandler(view, i, 14 + (i%9)*18, 76 + (i/9)*18){ public boolean m_5857_(ItemStack stack){return false;} public boolean m_6659_(){return tab==3 && outputPage * 18 + slot < (inv.f_35978_.m_9236_().f_46443_ ? entity.view.m_128451_("OutputSlots") : entity.outputs.getSlots());}}); }
        // Slots 19 to 21 of entity.items at x 250, 270 and 290, shown only on tab 3 with no insert
        // filter of their own.
        for (int i=0;i<3;i++) m_38897_(new SlotItemHandler(entity.items,19+i,250+i*20,156){public boolean m_6659_(){return tab==3;}});
        // Local 12-slot mirror used on the f_46443_ side instead of the entity's stabilizer
        // handler.
        ItemStackHandler clientStabiliserStack = new ItemStackHandler(12);
        // Pages the stabilizer storage 12 slots at a time; the client works on a local mirror.
        IItemHandlerModifiable stabiliserView = new IItemHandlerModifiable() {
            // Page 2 slot 5 maps to index 29; valid makes server calls past the real handler size
            // return empty or the input stack unchanged.
            private int index(int s){return stabilizerPage*12+s;} private boolean valid(int s){return s>=0&&s<12&&index(s)<entity.stabilizers.getSlots();}
            public int getSlots(){return 12;} public ItemStack getStackInSlot(int s){return inv.f_35978_.m_9236_().f_46443_ ? clientStabiliserStack.getStackInSlot(s) : valid(s)?entity.stabilizers.getStackInSlot(index(s)):ItemStack.f_41583_;}
            public void setStackInSlot(int s, ItemStack st){ if(inv.f_35978_.m_9236_().f_46443_) clientStabiliserStack.setStackInSlot(s, st); else if(valid(s)) entity.stabilizers.setStackInSlot(index(s), st);}
            // The mirror side checks only RefinerStability.isFlux, while the other side also
            // requires a valid index and the entity handler's own check.
            public int getSlotLimit(int s){return 64;} public boolean isItemValid(int s, ItemStack st){return inv.f_35978_.m_9236_().f_46443_ ? RefinerStability.isFlux(st) : valid(s)&&entity.stabilizers.isItemValid(index(s),st);}
            public ItemStack insertItem(int s, ItemStack st, boolean simulate){return inv.f_35978_.m_9236_().f_46443_ ? clientStabiliserStack.insertItem(s,st,simulate) : valid(s)?entity.stabilizers.insertItem(index(s),st,simulate):st;}
            public ItemStack extractItem(int s,int amount,boolean simulate){return inv.f_35978_.m_9236_().f_46443_ ? clientStabiliserStack.extractItem(s,amount,simulate) : valid(s)?entity.stabilizers.extractItem(index(s),amount,simulate):ItemStack.f_41583_;}
        };
        // Six columns by two rows at y 156 and 174, hidden past the stored stabilizer count for
        // the current page.
        for (int i=0;i<12;i++) { int slot=i; m_38897_(new SlotItemHandler(stabiliserView, i, 14+(i%6)*18, 156+(i/6)*18){public boolean m_6659_(){int visible = inv.f_35978_.m_9236_().f_46443_ ? entity.view.m_128451_("StoredStabilizerSlots") : entity.stabilizers.getSlots(); return tab==3 && stabilizerPage*12+slot<visible;}});}
        // Player rows use inventory indices 9 to 35, then the hotbar 0 to 8; added last so they
        // occupy menu indices 33 to 68.
        for(int y=0;y<3;y++) for(int x=0;x<9;x++) m_38897_(new Slot(inv,9+y*9+x,109+x*18,267+y*18)); for(int x=0;x<9;x++) m_38897_(new Slot(inv,x,109+x*18,325));
    }
    public void refresh() { lastSync = -100; m_38946_(); }
    /**
     * True only if the machine passes the m_58901_ check, the level still holds this same entity
     * at its position, and the m_20238_ value to its m_252807_ point is at most 64.
     */
    public boolean m_6875_(Player p){return !machine.m_58901_()&&p.m_9236_().m_7702_(machine.m_58899_())==machine&&p.m_20238_(machine.m_58899_().m_252807_())<=64;}
    /**
     * With lastSync 100, a game time of 103 skips the send and 105 sends; only a ServerPlayer
     * viewer gets the packet.
     */
    public void m_38946_(){ super.m_38946_(); if(viewer instanceof ServerPlayer sp && sp.m_9236_().m_46467_()-lastSync>=5){lastSync=sp.m_9236_().m_46467_(); sp.f_8906_.m_9829_(ClientboundBlockEntityDataPacket.m_195642_(machine, be -> machine.snapshot()));}}
    /**
     * Writes the clamped index back, so after a removal it stays in range; returns null with no
     * profiles.
     */
    private ExtractionProfile selectedProfile(){ List<ExtractionProfile> list = machine.profiles(); if(list.isEmpty()) return null; selectedProfileIndex = Math.max(0,Math.min(list.size()-1,selectedProfileIndex)); return list.get(selectedProfileIndex); }
    /**
     * Rejected on the f_46443_ side, when m_6875_ fails or m_5833_ is true; unmatched ids return
     * false without a resync, and most machine changes also need m_36326_.
     */
    public boolean m_6366_(Player p, int id) { if(!m_6875_(p) || p.m_5833_() || p.m_9236_().f_46443_) return false;
        // Ids 0-4 set the tab; 14/15 page stabilizers up to (slots-1)/12, so 30 slots allow pages
        // 0-2; 130/131 wrap the profile index, 0 minus one giving 2 of 3; 132/133 page outputs up
        // to (slots-1)/18; 100-129 toggle global resources unlocked at the tier; 30/31 add a
        // profile while fewer than 16 exist and select it; 32 removes the selection and re-clamps;
        // 50-69 select directly.
        if(id>=0 && id<5) tab=id;
        else if(id==10 && p.m_36326_()) { machine.enabled=!machine.enabled; machine.m_6596_(); }
        else if(id==11) machine.dirty=true;
        else if(id==14) stabilizerPage=Math.max(0,stabilizerPage-1); else if(id==15) stabilizerPage=Math.min(Math.max(0,(machine.stabilizers.getSlots()-1)/12),stabilizerPage+1);
        else if(id==130) selectedProfileIndex=Math.floorMod(selectedProfileIndex-1,Math.max(1,machine.profiles().size()));
        else if(id==131) selectedProfileIndex=(selectedProfileIndex+1)%Math.max(1,machine.profiles().size());
        else if(id==132) outputPage=Math.max(0, outputPage-1);
        else if(id==133) outputPage=Math.min((machine.outputs.getSlots()-1)/18, outputPage+1);
        else if(id==20 && p.m_36326_()) machine.enableAllGlobal();
        else if(id==21 && p.m_36326_()) machine.disableAllGlobal();
        else if(id==22 && p.m_36326_()) machine.invertGlobal();
        else if(id>=100 && id<130 && p.m_36326_()) { int idx=id-100; List<ExtractorRecipes.ResourceEntry> all=ExtractorRecipes.allResources(); if(idx<all.size()){ExtractorRecipes.ResourceEntry e=all.get(idx); if(ExtractorRecipes.isUnlocked(machine.tier(),e.id())) machine.setGloballyAllowed(e.id(), !machine.isGloballyAllowed(e.id()));}}
        else if(id==30 && p.m_36326_()) { if(machine.profiles().size() < 16) { machine.createProfile("Profile #" + (machine.profiles().size()+1)); selectedProfileIndex = machine.profiles().size()-1; } }
        else if(id==31 && p.m_36326_()) { ExtractionProfile sel = selectedProfile(); if(sel != null && machine.profiles().size() < 16) { machine.duplicateProfile(sel.id()); selectedProfileIndex = machine.profiles().size()-1; } }
        else if(id==32 && p.m_36326_()) { ExtractionProfile sel = selectedProfile(); if(sel != null) { machine.removeProfile(sel.id()); selectedProfileIndex = Math.max(0, Math.min(machine.profiles().size()-1, selectedProfileIndex)); } }
        else if(id>=50 && id<70) { int idx = id-50; if(idx < machine.profiles().size()) selectedProfileIndex = idx; }
        else if(p.m_36326_()) { ExtractionProfile sel=selectedProfile(); if(sel==null) return false;
            // Ids 33-48 and 70-99 edit the selected profile, returning false if none; allocation
            // steps by 1 or 10, and 40 resets target stock to 0.
            if(id==33) sel.setEnabled(!sel.enabled());
            else if(id==34) sel.setAllocationMode(sel.allocationMode()==ExtractionProfile.AllocationMode.PERCENTAGE ? ExtractionProfile.AllocationMode.FIXED : ExtractionProfile.AllocationMode.PERCENTAGE);
            else if(id==35) sel.setAllocationValue(sel.allocationValue()-10);
            else if(id==36) sel.setAllocationValue(sel.allocationValue()-1);
            else if(id==37) sel.setAllocationValue(sel.allocationValue()+1);
            else if(id==38) sel.setAllocationValue(sel.allocationValue()+10);
            else if(id==39) sel.setPriority(ExtractionProfile.Priority.fromOrdinal(sel.priority().ordinal()+1));
            else if(id==40) sel.setTargetStock(0); else if(id==41) sel.setTargetStock(sel.targetStock()-100);
            else if(id==42) sel.setTargetStock(sel.targetStock()-10); else if(id==43) sel.setTargetStock(sel.targetStock()+10);
            else if(id==44) sel.setTargetStock(sel.targetStock()+100); else if(id==45) sel.setRedistributeIdle(!sel.redistributeIdle());
            else if(id==46) sel.enableAllResources(); else if(id==47) sel.disableAllResources(); else if(id==48) sel.invertResources(machine.tier());
            else if(id>=70 && id<100){int idx=id-70;List<ExtractorRecipes.ResourceEntry> all=ExtractorRecipes.allResources();if(idx<all.size()){ExtractorRecipes.ResourceEntry e=all.get(idx);if(ExtractorRecipes.isUnlocked(machine.tier(),e.id()))sel.setResourceAllowed(e.id(),!sel.allowsResource(e.id()),machine.tier());}}
            else return false; machine.m_6596_(); }
        else return false; lastSync=-100; m_38946_(); return true; }
    /**
     * Returns empty for an out-of-range, hidden or m_6657_-false slot or a failed move; machine
     * stacks go to player slots, player stacks only into indices 18-32 on tab 3, never into
     * outputs, and a copy of the original is returned.
     */
    public ItemStack m_7648_(Player p, int i){ if(i<0||i>=f_38839_.size()||!f_38839_.get(i).m_6659_()||!f_38839_.get(i).m_6657_())return ItemStack.f_41583_; Slot s=f_38839_.get(i); ItemStack st=s.m_7993_(), old=st.m_41777_(); boolean ok; if(i<MACHINE_SLOTS) ok=m_38903_(st,MACHINE_SLOTS,f_38839_.size(),true); else if(tab==3) ok=m_38903_(st,18,MACHINE_SLOTS,false); else ok=false; if(!ok)return ItemStack.f_41583_; if(st.m_41619_())s.m_5852_(ItemStack.f_41583_);else s.m_6654_(); return old;}
}
