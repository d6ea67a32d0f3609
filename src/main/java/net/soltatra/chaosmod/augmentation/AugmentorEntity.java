/*
 * A one-slot machine that stores guardian cores and energy and spends both to raise a player's
 * augment level or augment limit, which live in that player's data. augment checks, in this order,
 * the request itself, the target level against its cap, the core tier, the core count and the
 * energy. Only when every check passes does it spend energy, then remove cores, then write the new
 * level and sync it. The slot and the energy buffer are offered as capabilities and saved under
 * "Input" and "FE".
 */
package net.soltatra.chaosmod.augmentation;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModGuardianCores;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public class AugmentorEntity extends BlockEntity implements MenuProvider,IEnergyBE{
 public static final int CAPACITY=2_000_000_000;
 /**
  * Only stacks that tier finds in the core list are accepted, and any slot change marks the block
  * entity as changed.
  */
 public final ItemStackHandler items=new ItemStackHandler(1){@Override public boolean isItemValid(int s,ItemStack st){return tier(st)>=0;}@Override protected void onContentsChanged(int s){m_6596_();}};
 public final Power power=new Power();
 /**
  * Kept as fields so invalidateCaps can invalidate them and reviveCaps can replace them.
  */
 private LazyOptional<IItemHandler> itemCap=LazyOptional.of(()->items);private LazyOptional<IEnergyStorage> energyCap=LazyOptional.of(()->power);
 /**
  * The tier is the core's index in CORES, or -1 when no core matches.
  */
 public static int tier(ItemStack st){for(int i=0;i<ModGuardianCores.CORES.size();i++)if(st.m_150930_(ModGuardianCores.CORES.get(i).get()))return i;return -1;}
 public AugmentorEntity(BlockPos pos,BlockState s){super(ModBlockEntities.DIMENSIONAL_AUGMENTOR.get(),pos,s);}
 // Choice 27 is the limit expansion. Result: 1 done, 2 invalid request, 3 at limit, 4 wrong core, 5 too few cores, 6 too little energy
 public int augment(Player p,int idx){if(f_58857_==null||f_58857_.f_46443_||p.m_9236_()!=f_58857_||f_58857_.m_7702_(f_58858_)!=this||m_58901_()||!p.m_6084_()||p.m_5833_()||p.m_20275_(f_58858_.m_123341_()+.5,f_58858_.m_123342_()+.5,f_58858_.m_123343_()+.5)>64||idx<0||idx>27)return 2;
  // The target is one above the current expansion count or augment level; for example, HEALTH 10
  // gives a target of 11.
  boolean exp=idx==27;Augment a=exp?null:Augment.values()[idx];int desired=(exp?AugmentData.expansion(p):AugmentData.level(p,a))+1;
  // Expansions stop at 3 and augments stop at the player's limit. Expansions need the index 8
  // core; augments need their own tier.
  if(desired>(exp?3:AugmentData.limit(p)))return 3;if(tier(items.getStackInSlot(0))!=(exp?8:a.tier))return 4;
  // Both costs are priced for the target level.
  int cores=exp?AugmentConfig.expansionCores(desired):AugmentConfig.cores(desired),fe=exp?AugmentConfig.expansionEnergy(desired):AugmentConfig.energy(a,desired);
  // Energy is spent before cores are taken, and spend fails without changing anything, so any
  // failure leaves the slot and the buffer untouched.
  if(items.getStackInSlot(0).m_41613_()<cores)return 5;if(power.getEnergyStored()<fe)return 6;if(!power.spend(fe))return 6;items.extractItem(0,cores,false);
  // The new level is stored under "expansion" or the augment's key; only server players are
  // synced.
  AugmentData.data(p).m_128405_(exp?"expansion":a.key(),desired);if(p instanceof ServerPlayer s)AugmentEvents.sync(s);m_6596_();return 1;}
 @Override public Component m_5446_(){return Component.m_237115_("block.chaosmod.dimensional_augmentor");}
 @Override public AbstractContainerMenu m_7208_(int id,Inventory inv,Player p){return new AugmentorMenu(id,inv,this);}
 /**
  * Energy and items are offered on every side; other capabilities go to the parent.
  */
 @Override public <T> LazyOptional<T> getCapability(Capability<T> c,Direction side){if(c==ForgeCapabilities.ENERGY)return energyCap.cast();if(c==ForgeCapabilities.ITEM_HANDLER)return itemCap.cast();return super.getCapability(c,side);}
 @Override public void invalidateCaps(){super.invalidateCaps();itemCap.invalidate();energyCap.invalidate();}@Override public void reviveCaps(){super.reviveCaps();itemCap=LazyOptional.of(()->items);energyCap=LazyOptional.of(()->power);}
 @Override protected void m_183515_(CompoundTag t){super.m_183515_(t);t.m_128365_("Input",items.serializeNBT());t.m_128405_("FE",power.getEnergyStored());}
 /**
  * The Input tag is copied and its Size forced to 1, so the handler stays one slot whatever the
  * tag holds; load clamps the FE value.
  */
 @Override public void m_142466_(CompoundTag t){super.m_142466_(t);CompoundTag it=t.m_128469_("Input").m_6426_();it.m_128405_("Size",1);items.deserializeNBT(it);power.load(t.m_128451_("FE"));}
 /**
  * Drops up to 64 items from the slot at the block's position.
  */
 public void drops(){ItemStack s=items.extractItem(0,64,false);if(!s.m_41619_())Containers.m_18992_(f_58857_,f_58858_.m_123341_(),f_58858_.m_123342_(),f_58858_.m_123343_(),s);}
 /**
  * The value is clamped to 0..CAPACITY before the int cast, so 3,000,000,000 becomes 2,000,000,000
  * and -5 becomes 0.
  */
 @Override public long getLongEnergyStored(){return power.getEnergyStored();}@Override public long getLongMaxEnergyStored(){return CAPACITY;}@Override public void setClientEnergy(long v){power.load((int)Math.min(CAPACITY,Math.max(0,v)));}
 /**
  * Accepts at most 10,000,000 FE per call and allows no extraction from outside. Negative amounts
  * are received as 0, and the entity is marked changed only after a real, non-simulated gain.
  * spend refuses negative or unaffordable amounts and leaves the energy as it was.
  */
 public class Power extends EnergyStorage{Power(){super(CAPACITY,10_000_000,0);}@Override public int receiveEnergy(int m,boolean s){int a=super.receiveEnergy(Math.max(0,m),s);if(!s&&a>0)m_6596_();return a;}void load(int v){energy=Math.max(0,Math.min(CAPACITY,v));}boolean spend(int v){if(v<0||energy<v)return false;energy-=v;m_6596_();return true;}}
}
