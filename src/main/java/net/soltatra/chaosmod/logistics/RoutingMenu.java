/*
 * Server and client menu for the router: six buffer slots the player cannot place into, above the
 * player inventory. Twenty synced values carry the settings. Button clicks are checked and then
 * passed to configure().
 */
package net.soltatra.chaosmod.logistics;

import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

public class RoutingMenu extends AbstractContainerMenu{public final RoutingEntity entity;public final ContainerData data;
/**
 * The client builds this from the position in the buffer and an empty 20-value data set for sync
 * to fill.
 */
public RoutingMenu(int id,Inventory inv,FriendlyByteBuf b){this(id,inv,(RoutingEntity)inv.f_35978_.m_9236_().m_7702_(b.m_130135_()),new SimpleContainerData(20));}
public RoutingMenu(int id,Inventory inv,RoutingEntity be,ContainerData d){super(ModMenuTypes.ITEM_ROUTER.get(),id);entity=be;data=d;m_38884_(d);for(int i=0;i<6;i++)m_38897_(new SlotItemHandler(be.buffer,i,29+i*36,166){/**@param stack unused*/public boolean m_5857_(ItemStack stack){return false;}});for(int y=0;y<3;y++)for(int x=0;x<9;x++)m_38897_(new Slot(inv,x+y*9+9,56+x*18,192+y*18));for(int x=0;x<9;x++)m_38897_(new Slot(inv,x,56+x*18,250));}
/**
 * Squared distance 64 means within 8 blocks.
 */
public boolean m_6875_(Player p){return !entity.m_58901_()&&entity.m_58904_()==p.m_9236_()&&p.m_20238_(entity.m_58899_().m_252807_())<=64;}
/**
 * Allows only ids 0, 10..15 and 20..25, only on the server, and only for a player allowed to act
 * at the block.
 */
public boolean m_6366_(Player p,int id){if(p.m_9236_().f_46443_||p.m_5833_()||!p.m_36326_()||!p.m_9236_().m_7966_(p,entity.m_58899_())||!m_6875_(p)||(id!=0&&!(id>=10&&id<16)&&!(id>=20&&id<26)))return false;entity.configure(id);m_38946_();return true;}
/**
 * Only buffer slots 0..5 are shift-moved, into the player slots starting from the last. The
 * unchanged copy is returned.
 */
public ItemStack m_7648_(Player p,int i){if(i<0||i>=f_38839_.size())return ItemStack.f_41583_;Slot s=f_38839_.get(i);if(!s.m_6657_()||i>=6)return ItemStack.f_41583_;ItemStack stack=s.m_7993_(),old=stack.m_41777_();if(!m_38903_(stack,6,f_38839_.size(),true))return ItemStack.f_41583_;s.m_6654_();return old;}
}
