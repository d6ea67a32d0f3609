/*
 * Moves items between neighbouring routes through a six-slot buffer, with one slot per face. On
 * the server, tick() rescans routes every 20 game ticks and reads each face's cable rate and pulse
 * count. Input faces then pull from their sources into their own slot, output faces build up a
 * send budget, and route() sends buffered items to a destination picked by the mode. The menu
 * changes faces, weights and mode through configure(), and NBT restores them; any change resets
 * nextDiscovery so the next tick rescans. The merger variant keeps at most one output face and
 * only modes 0 and 1.
 */
package net.soltatra.chaosmod.logistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemTransfers;
import net.soltatra.chaosmod.transport.TransferPulseClock;
import net.soltatra.chaosmod.transport.TransportVisuals;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;

public class RoutingEntity extends BlockEntity implements MenuProvider{
private static final Direction[] DIRECTIONS=Direction.values();
// per face: 0 = disabled, 1 = input, 2 = output
public final int[] faces={1,1,1,1,1,1},weights={1,1,1,1,1,1};
/**
 * A splitter's mode is 0..3 and a merger's is 0..1. cursor indexes the natural destination order,
 * sourceCursor rotates the buffer slots, and weightCredit counts sends to the current destination
 * in mode 3.
 */
public int mode,cursor,sourceCursor,weightCredit;
private final int[] pullCursor=new int[6];
/**
 * Each tick, a face's clock turns its pulse rate into that tick's number of pull or push steps.
 */
private final TransferPulseClock[] inClocks=new TransferPulseClock[6],outClocks=new TransferPulseClock[6];
/**
 * Items each output face may still send. A step adds the rate, up to twice the rate, and route()
 * spends it.
 */
private final int[] budgets=new int[6];
/**
 * nextDiscovery is the game time of the next route scan, and 0 forces one. visualWindow and
 * visualMask limit visuals per 10-tick window.
 */
private long nextDiscovery,visualWindow=Long.MIN_VALUE;
private int visualMask;
private final int[] rates=new int[6],pulsesByFace=new int[6],pulls=new int[6],pushes=new int[6];
/**
 * Per-face route lists. A face keeps an empty list unless it is of the matching kind.
 */
private final List<List<RoutingRoutes.End>>sources=new ArrayList<>(),targets=new ArrayList<>();
public final ItemStackHandler buffer=new ItemStackHandler(6){protected void onContentsChanged(int slot){m_6596_();}};
/**
 * Single-slot views of buffer slot i, used as pull targets and as send sources.
 */
private final IItemHandler[]bufferFaces=new IItemHandler[6];
private final LazyOptional<IItemHandler>[]sides=new LazyOptional[6];

/**
 * A splitter makes every face an output and its FACING face an input; a merger does the opposite.
 * The lists are filled first so that tick can call set(i).
 */
public RoutingEntity(BlockPos p,BlockState s){super(ModBlockEntities.ITEM_ROUTER.get(),p,s);Arrays.fill(faces,merger()?1:2);faces[s.m_61143_(RoutingBlock.FACING).ordinal()]=merger()?2:1;for(int i=0;i<6;i++){inClocks[i]=new TransferPulseClock();outClocks[i]=new TransferPulseClock();sources.add(List.of());targets.add(List.of());bufferFaces[i]=new RangedWrapper(buffer,i,i+1);}createCapabilities();}

/**
 * Each side's handler can only insert, only into its own slot, and only while that face is an
 * input. Extraction always gives nothing.
 */
private void createCapabilities(){for(int i=0;i<6;i++){int side=i;sides[i]=LazyOptional.of(()->new IItemHandler(){public int getSlots(){return 1;}public ItemStack getStackInSlot(int slot){return buffer.getStackInSlot(side);}public int getSlotLimit(int slot){return 64;}public boolean isItemValid(int slot,ItemStack s){return slot==0&&faces[side]==1;}public ItemStack insertItem(int slot,ItemStack s,boolean simulate){return isItemValid(slot,s)?buffer.insertItem(side,s,simulate):s;}public ItemStack extractItem(int slot,int amount,boolean simulate){return ItemStack.f_41583_;}});}}
public boolean merger(){return m_58900_().m_60713_(ModBlocks.ITEM_MERGER.get());}
/**
 * A null side gets no per-face handler and falls through to super.
 */
@Override public <T> LazyOptional<T>getCapability(Capability<T>cap,Direction side){if(cap==ForgeCapabilities.ITEM_HANDLER&&side!=null)return sides[side.ordinal()].cast();return super.getCapability(cap,side);}
/**
 * The old handlers were invalidated, so new ones are built and routes are rescanned.
 */
@Override public void reviveCaps(){super.reviveCaps();createCapabilities();nextDiscovery=0;}
@Override public void invalidateCaps(){super.invalidateCaps();for(LazyOptional<IItemHandler>side:sides)side.invalidate();}

/**
 * id 0 cycles the mode and resets weightCredit. 10..15 cycle a face 0→1→2→0; on a merger, a new
 * output turns any other output into an input. 20..25 cycle a weight, e.g. 16%16+1=1. Any other id
 * returns with no change.
 */
public void configure(int id){if(id==0){mode=(mode+1)%(merger()?2:4);weightCredit=0;}else if(id>=10&&id<16){int i=id-10;faces[i]=(faces[i]+1)%3;if(merger()&&faces[i]==2)for(int j=0;j<6;j++)if(j!=i&&faces[j]==2)faces[j]=1;}else if(id>=20&&id<26){int i=id-20;weights[i]=weights[i]%16+1;}else return;nextDiscovery=0;if(id>=10&&id<16)alignCables();refreshShape();m_6596_();}
public void invalidateRoutes(){nextDiscovery=0;}
/**
 * A cable feeding an input face should point OUTPUT toward the router, and one taking from an
 * output face should point INPUT. A forced disconnect is left alone.
 */
public void alignCables(){if(f_58857_==null||f_58857_.f_46443_)return;for(Direction direction:DIRECTIONS){if(faces[direction.ordinal()]==0)continue;BlockPos adjacent=f_58858_.m_121945_(direction);if(!f_58857_.m_46805_(adjacent)||!(f_58857_.m_7702_(adjacent)instanceof ITransporterCable cable))continue;Direction side=direction.m_122424_();ConnectionType wanted=faces[direction.ordinal()]==1?ConnectionType.OUTPUT:ConnectionType.INPUT;if(!cable.isForcedDisconnected(side)&&cable.getConnection(side)!=wanted)cable.setConnection(side,wanted);}}
/**
 * The state is written, with flag 3, only when the computed connections differ.
 */
public void refreshShape(){if(f_58857_==null||f_58857_.f_46443_)return;BlockState state=m_58900_();if(state.m_60734_()instanceof RoutingBlock block){BlockState updated=block.connections(state,f_58857_,f_58858_);if(!updated.equals(state))f_58857_.m_7731_(f_58858_,updated,3);}}

@Override public void onLoad(){super.onLoad();nextDiscovery=0;alignCables();refreshShape();}

/**
 * The route scan runs once every 20 game ticks.
 */
public void tick(){if(!(f_58857_ instanceof ServerLevel l))return;if(l.m_46467_()>=nextDiscovery){alignCables();refreshShape();for(Direction d:Direction.values()){int i=d.ordinal();sources.set(i,faces[i]==1?RoutingRoutes.find(l,f_58858_,d,true):List.of());targets.set(i,faces[i]==2?RoutingRoutes.find(l,f_58858_,d,false):List.of());}nextDiscovery=l.m_46467_()+20L;}
// steps is the largest pull or push count of any face. packets is the ceiling of the largest rate
// over 64, at least 1; e.g. rate 150 gives (150+63)/64=3.
sampleCableSpeeds(l);int steps=0,packets=1;for(Direction d:DIRECTIONS){int i=d.ordinal(),pulses=pulsesByFace[i];pulls[i]=faces[i]==1?inClocks[i].tick(pulses):0;pushes[i]=faces[i]==2?outClocks[i].tick(pulses):0;steps=Math.max(steps,Math.max(pulls[i],pushes[i]));packets=Math.max(packets,(rates[i]+63)/64);}
// rates above 64 are split into packets of at most 64 items each
for(int step=0;step<steps;step++)for(int packet=0;packet<packets;packet++){boolean moved=false;for(Direction d:DIRECTIONS){int i=d.ordinal(),rate=Math.min(64,Math.max(0,rates[i]-packet*64));if(rate==0)continue;if(step<pulls[i]){IItemHandler slot=bufferFaces[i];List<RoutingRoutes.End>inputs=sources.get(i);for(int attempt=0;attempt<inputs.size();attempt++){int index=Math.floorMod(pullCursor[i]+attempt,inputs.size());var end=inputs.get(index);if(!RoutingRoutes.valid(l,end,true))continue;int n=ItemTransfers.move(end.items(),List.of(slot),rate,this::recover,(d2,s)->visual(l,end,s,true));if(n>0){pullCursor[i]=(index+1)%inputs.size();moved=true;m_6596_();break;}}}if(faces[i]!=2)budgets[i]=0;else if(step<pushes[i])budgets[i]=Math.min(rate*2,budgets[i]+rate);}for(int dispatch=0;dispatch<6&&route(l);dispatch++)moved=true;if(!moved)break;}}

/**
 * A face without a cable is marked -1, then takes the largest rate and pulse count found on cable
 * faces, at least 4 and 2. E.g. cables at 8 and 16 leave the empty faces at 16.
 */
private void sampleCableSpeeds(ServerLevel level){int fallbackRate=4,fallbackPulses=2;for(Direction direction:DIRECTIONS){int face=direction.ordinal();BlockPos adjacent=f_58858_.m_121945_(direction);if(level.m_46805_(adjacent)&&level.m_7702_(adjacent)instanceof ITransporterCable cable){rates[face]=cable.getTransferRate();pulsesByFace[face]=cable.getPulsesPerSecond();fallbackRate=Math.max(fallbackRate,rates[face]);fallbackPulses=Math.max(fallbackPulses,pulsesByFace[face]);}else rates[face]=-1;}for(int i=0;i<rates.length;i++)if(rates[i]<0){rates[i]=fallbackRate;pulsesByFace[i]=fallbackPulses;}}
record Destination(int face,RoutingRoutes.End end){}
/**
 * Keyed by position, keeping the shorter path and, on a tie, the earlier face. Insertion order
 * gives the natural order that the cursors index.
 */
List<Destination>destinations(ServerLevel l){var unique=new LinkedHashMap<BlockPos,Destination>();for(int i=0;i<6;i++)if(faces[i]==2)for(var end:targets.get(i)){if(!RoutingRoutes.valid(l,end,false))continue;var candidate=new Destination(i,end);var old=unique.get(end.pos());if(old==null||end.path().size()<old.end.path().size())unique.put(end.pos(),candidate);}return List.copyOf(unique.values());}
/**
 * Modes: 0 is round-robin from cursor; 1 sorts by weight, highest first, then position; 2 sorts by
 * fill, with ties by distance after cursor, and falls back to round-robin if any fill is not
 * finite; 3 stays on a destination until weightCredit reaches its weight (weight 3 means three
 * sends). Returns true after the first send.
 */
private boolean route(ServerLevel l){boolean has=false;for(int i=0;i<bufferFaces.length;i++)if(!buffer.getStackInSlot(i).m_41619_()){has=true;break;}if(!has)return false;var output=new ArrayList<>(destinations(l));if(output.isEmpty())return false;var natural=List.copyOf(output);boolean balancedKnown=false;if(mode==1)output.sort(Comparator.comparingInt((Destination d)->weights[d.face]).reversed().thenComparing(d->d.end.pos()));else if(mode==2&&!merger()){IdentityHashMap<Destination,Double>occupancies=new IdentityHashMap<>();balancedKnown=true;for(Destination destination:output){double occupancy=RoutingRoutes.fill(destination.end.items());if(!Double.isFinite(occupancy)){balancedKnown=false;break;}occupancies.put(destination,occupancy);}if(balancedKnown)output.sort(Comparator.comparingDouble(d->occupancies.get(d)).thenComparingInt(d->Math.floorMod(natural.indexOf(d)-cursor,natural.size())));}int start=(mode==0||mode==3||(mode==2&&!balancedKnown))?Math.floorMod(cursor,output.size()):0;for(int attempt=0;attempt<output.size();attempt++){Destination dst=output.get((start+attempt)%output.size());if(budgets[dst.face]<=0)continue;var order=new ArrayList<Integer>();for(int i=0;i<6;i++)order.add((sourceCursor+i)%6);if(merger()&&mode==1)order.sort(Comparator.comparingInt((Integer i)->weights[i]).reversed());for(int slot:order){if(buffer.getStackInSlot(slot).m_41619_())continue;int amount=Math.min(budgets[dst.face],rates[dst.face]),n=ItemTransfers.move(bufferFaces[slot],List.of(dst.end.items()),amount,this::recover,(d,s)->visual(l,dst.end,s,false));if(n<=0)continue;budgets[dst.face]-=n;sourceCursor=(slot+1)%6;if(mode==3&&!merger()&&++weightCredit<weights[dst.face])cursor=natural.indexOf(dst);else{cursor=(natural.indexOf(dst)+1)%output.size();weightCredit=0;}m_6596_();return true;}}return false;}
/**
 * Output faces use bits 0..5 and input faces bits 6..11. Each gets true once per window, and a new
 * window clears the mask.
 */
boolean recordVisual(Direction face,boolean input,long window){if(window!=visualWindow){visualWindow=window;visualMask=0;}int bit=1<<(face.ordinal()+(input?6:0));if((visualMask&bit)!=0)return false;visualMask|=bit;return true;}
/**
 * The face comes from the path's second block. The window is game time /10. Pull paths are
 * reversed so the visual runs toward the router.
 */
private void visual(ServerLevel l,RoutingRoutes.End end,ItemStack stack,boolean reverse){if(l.m_6907_().isEmpty()||end.path().size()<2)return;BlockPos delta=end.path().get(1).m_121996_(f_58858_);Direction face=Direction.m_122378_(delta.m_123341_(),delta.m_123342_(),delta.m_123343_());if(face==null||!recordVisual(face,reverse,l.m_46467_()/10L))return;var route=new ArrayList<>(end.path());if(reverse)Collections.reverse(route);TransportVisuals.send(l,route,stack);}
/**
 * Items a move could not place go back into the buffer, and anything left over drops at the block
 * centre.
 */
private void recover(ItemStack s){var rest=ItemHandlerHelper.insertItemStacked(buffer,s,false);if(!rest.m_41619_())Containers.m_18992_(f_58857_,f_58858_.m_123341_()+.5,f_58858_.m_123342_()+.5,f_58858_.m_123343_()+.5,rest);}
public void drops(){if(f_58857_==null||f_58857_.f_46443_)return;for(int i=0;i<6;i++)Containers.m_18992_(f_58857_,f_58858_.m_123341_()+.5,f_58858_.m_123342_()+.5,f_58858_.m_123343_()+.5,buffer.getStackInSlot(i));}
/**
 * Layout: 0 is mode, 1 is the merger flag, 2..7 faces, 8..13 weights, and 14..19 whether a
 * neighbour has a block entity. Writes are ignored.
 */
public ContainerData data(){return new ContainerData(){public int m_6413_(int i){if(i==0)return mode;if(i==1)return merger()?1:0;if(i<8)return faces[i-2];if(i<14)return weights[i-8];if(i<20)return f_58857_!=null&&f_58857_.m_46805_(f_58858_.m_121945_(Direction.m_122376_(i-14)))&&f_58857_.m_7702_(f_58858_.m_121945_(Direction.m_122376_(i-14)))!=null?1:0;return 0;}public void m_8050_(int i,int v){}public int m_6499_(){return 20;}};}
public Component m_5446_(){return Component.m_237113_(merger()?"Item Merger":"Item Splitter");}
public AbstractContainerMenu m_7208_(int id,Inventory inv,Player p){return new RoutingMenu(id,inv,this,data());}
/**
 * Budgets, clocks, route lists and visual state are not saved and rebuild at runtime.
 */
@Override protected void m_183515_(CompoundTag n){super.m_183515_(n);n.m_128365_("Buffer",buffer.serializeNBT());n.m_128385_("PullCursor",pullCursor);n.m_128385_("Faces",faces);n.m_128385_("Weights",weights);n.m_128405_("Mode",mode);n.m_128405_("Cursor",cursor);n.m_128405_("SourceCursor",sourceCursor);n.m_128405_("WeightCredit",weightCredit);}
/**
 * Face and weight arrays are used only at length 6 and clamped, and a merger keeps only its first
 * output face. pullCursor is reduced mod 64 and taken mod the source count in tick().
 */
@Override public void m_142466_(CompoundTag n){super.m_142466_(n);int[]pulls=n.m_128465_("PullCursor");for(int i=0;i<Math.min(6,pulls.length);i++)pullCursor[i]=Math.floorMod(pulls[i],64);buffer.deserializeNBT(n.m_128469_("Buffer"));int[]f=n.m_128465_("Faces"),w=n.m_128465_("Weights");boolean output=false;for(int i=0;i<6;i++){if(f.length==6)faces[i]=Math.max(0,Math.min(2,f[i]));if(merger()&&faces[i]==2){if(output)faces[i]=1;output=true;}if(w.length==6)weights[i]=Math.max(1,Math.min(16,w[i]));}mode=Math.floorMod(n.m_128451_("Mode"),merger()?2:4);cursor=Math.max(0,n.m_128451_("Cursor"));sourceCursor=Math.floorMod(n.m_128451_("SourceCursor"),6);weightCredit=Math.max(0,Math.min(15,n.m_128451_("WeightCredit")));nextDiscovery=0;}
}
