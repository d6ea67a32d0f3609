/*
 * Runs a server-side multiblock viewer block entity. Players plan structures as projects, the
 * entity keeps a scan of the built world for each project, and it charges energy every tick for
 * standby, preview or projection. Players drive it through action(), which checks requests from
 * the menu or a remote session and then creates, resumes, pauses or edits ViewerProject records
 * held in ViewerProjects. tick() then meters energy, shares a work budget among the active
 * projects' ViewerScan and ViewerCreativeBuild jobs, and pushes snapshots to owners. Projects are
 * bound to a viewer by position, dimension and a random token, and a static registry of loaded
 * viewers lets block place and break events reach the matching scans.
 */
package net.soltatra.chaosmod.viewer;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid="chaosmod")
public final class ViewerEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Upper bound, 512 × 1024 = 524288 bytes, on a project's saved NBT once written to a network
     * buffer; configurationFits enforces it.
     */
    public static final int MAX_PROJECT_BYTES = 512 * 1024;
    /**
     * Loaded server-side viewers grouped by level. Both the map and the inner sets hold weak keys,
     * so an unloaded level or a discarded entity does not stay reachable through this registry.
     */
    private static final Map<Level,Set<ViewerEntity>> LIVE=new WeakHashMap<>();
    /**
     * Random identity that projects copy into viewerToken. A new viewer placed at the same
     * position gets a fresh token, so sameSource rejects projects bound to the old one.
     */
    private UUID token=UUID.randomUUID();
    /**
     * Internal buffer that tick draws operating costs from. The ENERGY capability hands out
     * InputPower instead, and InputPower only forwards receives into this buffer.
     */
    public final BigEnergyStorage energy=new BigEnergyStorage(this,ViewerConfig.CAPACITY.get(),ViewerConfig.INPUT.get(),0).withReceiveBudget();
    private LazyOptional<BigEnergyStorage> power=LazyOptional.of(InputPower::new);
    /**
     * Client-side copy of basicSnapshot, replaced by handleUpdateTag. On the client, isPowered and
     * getLongEnergyStored read from it.
     */
    public CompoundTag clientState=new CompoundTag();
    /**
     * Per-player placement sessions that let a player keep adjusting and confirming a plan away
     * from the menu; each session carries its own expiry tick.
     */
    private final Map<UUID,Placement> placing=new HashMap<>();
    private final Map<UUID,ViewerScan> scans=new HashMap<>();
    private final Map<UUID,ViewerCreativeBuild> builders=new HashMap<>();
    /**
     * Tracks which project's full configuration was last sent to each player, together with the
     * player object it was sent to, so later snapshots can send only a summary.
     */
    private final Map<UUID,Sent> sentConfigs=new HashMap<>();
    /**
     * Game tick of each player's last project_config request, used to limit these requests to one
     * every 20 ticks.
     */
    private final Map<UUID,Long> configRequests=new HashMap<>();
    /**
     * Short-lived action error per player; errorUntil holds the tick after which tick() drops both
     * entries.
     */
    private final Map<UUID,String> errors=new HashMap<>();
    private final Map<UUID,Long> errorUntil=new HashMap<>();
    private boolean powered;
    private long usage;
    private long scanCursor;
    public ViewerEntity(BlockPos p, BlockState s){super(ViewerContent.MACHINE_ENTITY.get(),p,s);}
    /**
     * Called when the source is broken. It pauses every project bound to this viewer and saves the
     * store, drops the placement and build sessions, and pushes a fresh snapshot to each owner who
     * is online. Scans stay in place.
     */
    public void sourceBroken(){
        if(!(f_58857_ instanceof ServerLevel server)) return;
        ViewerProjects store=ViewerProjects.get(server);
        List<ViewerProject> projects=store.activeFor(this);
        for(ViewerProject p:projects) p.paused=true;
        store.m_77762_();
        powered=false;
        placing.clear();
        builders.clear();
        for(ViewerProject p:projects){
            ServerPlayer player=server.m_7654_().m_6846_().m_11259_(p.owner);
            if(player!=null) send(player);
        }
    }
    public UUID token(){return token;}
    /**
     * On the client the value comes from the synced tag; on the server it is the result of the
     * last tick's energy charge.
     */
    public boolean isPowered(){return f_58857_!=null&&f_58857_.f_46443_?clientState.m_128471_("Powered"):powered;}
    @Override public long getLongEnergyStored(){return f_58857_!=null&&f_58857_.f_46443_?clientState.m_128454_("Energy"):energy.getLongEnergyStored();}
    @Override public long getLongMaxEnergyStored(){return energy.getLongMaxEnergyStored();}
    /**
     * Updates both the client copy and the storage so the two readings agree.
     */
    @Override public void setClientEnergy(long amount){clientState.m_128356_("Energy",amount);energy.setEnergy(amount);}
    /**
     * Only the ENERGY capability is overridden, and it returns the input-only InputPower wrapper.
     */
    @Override public <T> LazyOptional<T> getCapability(Capability<T> c,Direction side){return c==ForgeCapabilities.ENERGY?power.cast():super.getCapability(c,side);}
    @Override public void invalidateCaps(){super.invalidateCaps();power.invalidate();}
    /**
     * A new LazyOptional is needed because invalidateCaps invalidated the old one for good.
     */
    @Override public void reviveCaps(){super.reviveCaps();power=LazyOptional.of(InputPower::new);}
    /**
     * Registers only on the server, because the static place and break handlers feed scans, and
     * scans exist only server-side.
     */
    @Override public void onLoad(){super.onLoad();if(f_58857_!=null&&!f_58857_.f_46443_)LIVE.computeIfAbsent(f_58857_,k->Collections.newSetFromMap(new WeakHashMap<>())).add(this);}
    /**
     * Deregisters from LIVE and drops transient jobs, so block events no longer reach this
     * entity's scans.
     */
    @Override public void m_7651_(){if(f_58857_!=null&&LIVE.containsKey(f_58857_))LIVE.get(f_58857_).remove(this);placing.clear();scans.clear();builders.clear();super.m_7651_();}

    /**
     * True only on the server while the entity is not removed, its position is loaded, and the
     * block entity at that position is this object. Actions, ticks and energy input all depend on
     * this.
     */
    public boolean live(){return f_58857_ instanceof ServerLevel&&!m_58901_()&&f_58857_.m_46805_(f_58858_)&&f_58857_.m_7702_(f_58858_)==this;}
    /**
     * A project belongs to this viewer only if position, token and viewer dimension all match.
     */
    public boolean sameSource(ViewerProject p){return p!=null&&p.viewer.equals(f_58858_)&&p.viewerToken.equals(token)&&p.viewerDimension.equals(f_58857_.m_46472_().m_135782_());}

    /**
     * Projection takes priority over preview, and preview over standby. For example, (true, true)
     * costs PROJECTION, and (false, true) costs PREVIEW.
     */
    public static long operatingCost(boolean projection, boolean preview){
        return projection?ViewerConfig.PROJECTION.get():preview?ViewerConfig.PREVIEW.get():ViewerConfig.STANDBY.get();
    }

    /**
     * True if any online player has this viewer's menu open in preview mode and the menu is still
     * valid for that player.
     */
    private boolean previewInUse(){
        if(!(f_58857_ instanceof ServerLevel server)) return false;
        for(ServerPlayer p:server.m_7654_().m_6846_().m_11314_())
            if(p.f_36096_ instanceof ViewerMenu menu && menu.entity==this && menu.preview && menu.m_6875_(p)) return true;
        return false;
    }

    /**
     * Steps in order: prune stale per-player state, charge energy for the current mode, share the
     * WORK budget among running projects if powered, prune jobs whose projects are gone, then push
     * snapshots and block updates.
     */
    public void tick(){
        if(!live())return;ServerLevel server=(ServerLevel)f_58857_;long now=f_58857_.m_46467_();ViewerProjects store=ViewerProjects.get(server);
        // A placement session ends when it expires, when its player goes offline, or when its
        // player leaves this level.
        placing.entrySet().removeIf(e->{ServerPlayer p=server.m_7654_().m_6846_().m_11259_(e.getKey());return e.getValue().expires()<now||p==null||p.m_9236_()!=f_58857_;});
        // A relogged player gets a new player object, so the entry is dropped and the next
        // snapshot sends the full configuration again.
        sentConfigs.entrySet().removeIf(e->server.m_7654_().m_6846_().m_11259_(e.getKey())!=e.getValue().connection());
        configRequests.keySet().removeIf(id->server.m_7654_().m_6846_().m_11259_(id)==null);
        // Errors expire in both maps together, so snapshot never sees a message without a
        // deadline.
        errorUntil.entrySet().removeIf(e->{if(e.getValue()<now){errors.remove(e.getKey());return true;}return false;});
        List<ViewerProject> projects=store.activeFor(this);
        // Creative construction needs its owner online and in creative mode on every tick.
        // Otherwise the job is cancelled with a reason.
        builders.values().forEach(job->{ServerPlayer owner=server.m_7654_().m_6846_().m_11259_(job.project.owner);
            if(owner==null||!owner.m_7500_())job.cancel("creative_required");});
        // Any live placement session, or any unpaused project whose owner is online, charges the
        // projection rate.
        boolean projection=!placing.isEmpty()
                ||projects.stream().anyMatch(p->!p.paused&&server.m_7654_().m_6846_().m_11259_(p.owner)!=null);
        long cost=operatingCost(projection,previewInUse());
        // If the charge cannot be paid, the viewer is unpowered for this tick, usage reports 0,
        // and no project work runs below.
        boolean was=powered;powered=energy.consumeInternal(cost);usage=powered?cost:0;
        List<ViewerProject> working=projects.stream()
                .filter(p->!p.paused&&server.m_7654_().m_6846_().m_11259_(p.owner)!=null).toList();
        // count is never above remaining, so every project picked gets at least one unit. With
        // remaining 10 and 3 projects, budgets are 10/3=3, then 7/2=3, then 4/1=4, totalling 10.
        int remaining=ViewerConfig.WORK.get();int count=Math.min(working.size(),remaining);
        if(powered)for(int i=0;i<count;i++){
            // scanCursor persists across ticks and rotates the starting project. When the budget
            // is smaller than the project count, each project still gets a turn.
            ViewerProject p=working.get(Math.floorMod(scanCursor++,working.size()));
            int budget=Math.max(1,remaining/(count-i));remaining-=budget;
            if(p.paused||server.m_7654_().m_6846_().m_11259_(p.owner)==null)continue;
            ServerLevel dimension=server.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_,p.dimension));
            if(dimension==null)continue;
            ViewerScan scan=scans.get(p.id);
            // A scan is built lazily. A project whose plan no longer checks out (definition gone,
            // parameters bad, bounds or overrides invalid) is paused and saved rather than
            // scanned.
            if(scan==null){StructurePlan plan=validPlan(p,dimension);if(plan==null){p.paused=true;store.m_77762_();continue;}
                scan=new ViewerScan(p,plan);scans.put(p.id,scan);}
            ViewerCreativeBuild builder=builders.get(p.id);
            int scanBudget=budget;
            // With budget 3, construction gets 1 and scanning 2. With budget 1, construction gets
            // 1 and scanning 0, so no scan runs that tick.
            if(builder!=null&&builder.active()) {
                // Half of the budget goes to creative construction, the rest to scanning.
                int constructionBudget=Math.max(1,budget/2);builder.step(dimension,server.m_7654_().m_6846_().m_11259_(p.owner),constructionBudget);
                scanBudget-=constructionBudget;}
            int before=p.layer;if(scanBudget>0)scan.tick(dimension,scanBudget);
            // The store is marked dirty only when the scan moved the project's layer.
            if(before!=p.layer)store.m_77762_();
        }
        // Scans and builders for projects no longer bound here (deleted, stopped or rebound
        // elsewhere) are discarded.
        scans.keySet().removeIf(id->projects.stream().noneMatch(p->p.id.equals(id)));
        builders.keySet().removeIf(id->projects.stream().noneMatch(p->p.id.equals(id)));
        // Once a second (every 20 game ticks), each project owner and each placing player who is
        // online receives a snapshot, with no duplicates thanks to the set.
        if(now%20==0){Set<UUID> owners=new HashSet<>();projects.forEach(p->owners.add(p.owner));owners.addAll(placing.keySet());
            for(UUID o:owners){ServerPlayer p=server.m_7654_().m_6846_().m_11259_(o);if(p!=null)send(p);}}
        // The entity is marked changed while energy is being drawn or when power flips. A block
        // update resyncs clientState once a second, and at once on a flip.
        if(powered||was!=powered)m_6596_();if(now%20==0||was!=powered)f_58857_.m_7260_(f_58858_,m_58900_(),m_58900_(),2);
    }

    /**
     * Builds a per-player view: the basic status, summaries of the player's projects, and the
     * active project if it is bound here. That project is merged with scan and builder progress
     * and any error still in force.
     */
    public CompoundTag snapshot(Player player){
        CompoundTag t=basicSnapshot();
        if(!(f_58857_ instanceof ServerLevel server))return t;
        ViewerProjects store=ViewerProjects.get(server);ListTag list=new ListTag();
        for(ViewerProject p:store.list(player.m_20148_()))list.add(p.summary());
        t.m_128365_("Projects",list);ViewerProject active=store.active(player.m_20148_());
        if(sameSource(active)){Sent previous=sentConfigs.get(player.m_20148_());
            // A full copy, with overrides, is sent when nothing was sent yet, when the active
            // project changed, or when the player object changed after a relog. Otherwise the
            // summary goes out without Overrides.
            boolean full=previous==null||!previous.project().equals(active.id)||previous.connection()!=player;
            CompoundTag data=full?active.save():active.summary();if(!full)data.m_128473_("Overrides");
            ViewerScan scan=scans.get(active.id);if(scan!=null)data.m_128391_(scan.snapshot());
            else{data.m_128379_("Complete",false);data.m_128359_("Error","scanning");}
            ViewerCreativeBuild builder=builders.get(active.id);if(builder!=null)data.m_128391_(builder.snapshot());
            t.m_128365_("ActiveProject",data);if(active.paused)t.m_128359_("Status","paused");
            else if(scan!=null&&scan.limited())t.m_128359_("Status","analysis_limit");
        } else t.m_128365_("ActiveProject",new CompoundTag());
        t.m_128379_("Preview",player.f_36096_ instanceof ViewerMenu m&&m.entity==this&&m.preview);
        // The error shows until its deadline tick, inclusive.
        if(errorUntil.getOrDefault(player.m_20148_(),0L)>=f_58857_.m_46467_())
            t.m_128359_("ActionError",errors.getOrDefault(player.m_20148_(),""));
        return t;
    }
    private CompoundTag basicSnapshot(){
        CompoundTag t=new CompoundTag();t.m_128356_("Viewer",f_58858_.m_121878_());if(f_58857_!=null)t.m_128359_("ViewerDimension",f_58857_.m_46472_().m_135782_().toString());t.m_128362_("ViewerToken",token);
        t.m_128356_("Energy",energy.getLongEnergyStored());t.m_128356_("MaxEnergy",energy.getLongMaxEnergyStored());t.m_128356_("Usage",usage);t.m_128379_("Powered",powered);
        // The status is chosen by matching usage against the configured costs. If PROJECTION and
        // PREVIEW are equal, "projecting" wins because it is checked first.
        t.m_128359_("Status",!powered?"insufficient_energy":usage==ViewerConfig.PROJECTION.get()?"projecting":usage==ViewerConfig.PREVIEW.get()?"preview":"standby");return t;
    }
    /**
     * Records what was sent after sending, so the next snapshot for this player can choose between
     * full and summary data.
     */
    public void send(ServerPlayer player){
        ModMessages.sendToPlayer(new ViewerStatePacket(f_58858_,snapshot(player)),player);
        ViewerProject active=ViewerProjects.get((ServerLevel)f_58857_).active(player.m_20148_());
        if(sameSource(active))sentConfigs.put(player.m_20148_(),new Sent(active.id,player));
        else sentConfigs.remove(player.m_20148_());
    }
    public void fail(ServerPlayer player,String error){errors.put(player.m_20148_(),error);
        // The error lasts 60 ticks, and the player is updated at once so it appears without
        // waiting for the next periodic push.
        errorUntil.put(player.m_20148_(),f_58857_.m_46467_()+60);send(player);}
    /**
     * True only for a menu on this entity that is still valid and whose remote flag is not set.
     */
    private boolean menu(ServerPlayer p){return p.f_36096_ instanceof ViewerMenu m&&!m.remote&&m.entity==this&&m.m_6875_(p);}
    public boolean canControlActive(ServerPlayer player){
        return live()&&sameSource(ViewerProjects.get((ServerLevel)f_58857_).active(player.m_20148_()));
    }
    /**
     * Parses the project id from the request. A malformed UUID string makes the lookup return null
     * instead of throwing.
     */
    private ViewerProject owned(ServerPlayer p,CompoundTag data){try{return ViewerProjects.get((ServerLevel)f_58857_).get(p.m_20148_(),UUID.fromString(data.m_128461_("Project")));}catch(IllegalArgumentException e){return null;}}
    /**
     * Returns true when the action was handled. Failures either return false silently (not
     * allowed) or go through fail() with an error key the client can show.
     */
    public boolean action(ServerPlayer player,String action,CompoundTag data){
        if(!live()||player.m_5833_()||!player.m_36326_())return false;
        // A local player is in this level, within 8 blocks of the block centre (squared distance
        // 64), and allowed to interact at the position.
        boolean local=player.m_9236_()==f_58857_&&player.m_20238_(f_58858_.m_252807_())<=64&&((ServerLevel)f_58857_).m_7966_(player,f_58858_);
        // A remote player may act only while controlling an active project bound here or while
        // holding a placement session.
        if(!local&&!canControlActive(player)&&!placing.containsKey(player.m_20148_()))return false;
        Placement placement=placing.get(player.m_20148_());
        if(placement!=null&&(placement.expires()<f_58857_.m_46467_()||player.m_9236_()!=f_58857_))placing.remove(player.m_20148_());
        boolean inMenu=local&&menu(player);
        // Any earlier error is cleared, so a new attempt starts with no stale message.
        ViewerProjects store=ViewerProjects.get((ServerLevel)f_58857_);errors.remove(player.m_20148_());errorUntil.remove(player.m_20148_());
        boolean viewMenu=player.f_36096_ instanceof ViewerMenu m&&m.entity==this&&m.m_6875_(player);
        if(action.equals("library")){if(!viewMenu)return false;
            ((ViewerMenu)player.f_36096_).preview=false;send(player);return true;}
        if(action.equals("preview")){if(!viewMenu)return false;MultiblockDefinition definition=parseDefinition(data);
            if(definition==null){fail(player,"invalid_parameters");return false;}
            if(energy.getLongEnergyStored()<ViewerConfig.PREVIEW.get()){fail(player,"insufficient_energy");return false;}
            ((ViewerMenu)player.f_36096_).preview=true;send(player);return true;}
        // Away from the menu, a player can only renew an existing session. The definition and
        // normalized parameters must match what was placed before, and renewing resets the expiry
        // to 6000 ticks ahead.
        if(action.equals("placing")){if(!inMenu&&!placing.containsKey(player.m_20148_()))return false;
            MultiblockDefinition definition=parseDefinition(data);if(definition==null){fail(player,"invalid_parameters");return false;}
            if(energy.getLongEnergyStored()<ViewerConfig.PROJECTION.get()){fail(player,"insufficient_energy");return false;}
            CompoundTag parameters=definition.create(data.m_128469_("Parameters")).parameters();
            Placement previous=placing.get(player.m_20148_());
            if(!inMenu&&(previous==null||!previous.definition().equals(definition.id())||
                    !previous.parameters().equals(parameters))){fail(player,"invalid_plan");return false;}
            // A copy of the parameters is stored, so later changes to the plan's tag do not alter
            // the session.
            placing.put(player.m_20148_(),new Placement(definition.id(),parameters.m_6426_(),f_58857_.m_46467_()+6000));
            send(player);return true;}
        if(action.equals("cancel_placement")){if(placing.remove(player.m_20148_())==null)return false;send(player);return true;}
        // Checks run in order: creative for auto-build, access, energy, definition, session match,
        // range, world bounds, overrides, saved size, then the store's project limit. No state
        // changes until every check passes.
        if(action.equals("confirm")){
            if(data.m_128471_("AutoBuild")&&!player.m_7500_()){fail(player,"creative_required");return false;}
            if(!inMenu&&!placing.containsKey(player.m_20148_()))return false;
            if(energy.getLongEnergyStored()<ViewerConfig.PROJECTION.get()){fail(player,"insufficient_energy");return false;}
            MultiblockDefinition definition=parseDefinition(data);if(definition==null){fail(player,"invalid_parameters");return false;}
            StructurePlan plan=definition.create(data.m_128469_("Parameters"));BlockPos origin=BlockPos.m_122022_(data.m_128454_("Origin"));
            int rotation=Math.max(0,Math.min(3,data.m_128451_("Rotation")));Placement session=placing.get(player.m_20148_());
            if(session!=null&&(!session.definition().equals(definition.id())||!session.parameters().equals(plan.parameters()))){
                fail(player,"invalid_plan");return false;}
            // Squared distance 16384 means the origin must be within 128 blocks of the player.
            if(player.m_20183_().m_123331_(origin)>16384){fail(player,"out_of_range");return false;}
            ViewerProject p=new ViewerProject(UUID.randomUUID(),player.m_20148_(),definition.id(),plan.parameters());p.viewer=f_58858_;
            p.viewerToken=token;p.viewerDimension=f_58857_.m_46472_().m_135782_();p.dimension=player.m_9236_().m_46472_().m_135782_();
            // Rotation is clamped to 0..3, layer mode to 0..2, and the starting layer to
            // 0..height-1.
            p.origin=origin;p.rotation=rotation;p.planned=data.m_128471_("Planned");p.layerMode=Math.max(0,Math.min(2,data.m_128451_("LayerMode")));
            p.layer=Math.max(0,Math.min(plan.height()-1,data.m_128451_("Layer")));
            if(!bounds(player.m_284548_(),p,plan)){fail(player,"outside_world");return false;}
            // Type 10 selects compound entries. Overrides are allowed only on planned projects,
            // and each needs an in-range cell index whose rule is FLEXIBLE or OPTIONAL and accepts
            // the given state.
            ListTag edits=data.m_128437_("Overrides",10);if(edits.size()>ViewerConfig.MAX_OVERRIDES.get()){fail(player,"invalid_plan");return false;}
            if(!p.planned&&!edits.isEmpty()){fail(player,"invalid_plan");return false;}
            for(Tag value:edits){CompoundTag e=(CompoundTag)value;long index=e.m_128454_("Index");
                if(index<0||index>=plan.cellCount()){fail(player,"invalid_plan");return false;}
                CellRule rule=plan.cell(index).rule();BlockState state=NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(),e.m_128469_("State"));
                if((rule.kind()!=CellRule.Kind.FLEXIBLE&&rule.kind()!=CellRule.Kind.OPTIONAL)||!rule.matches(state)){fail(player,"invalid_plan");return false;}
                p.overrides.put(index,state);}
            if(!configurationFits(p)){fail(player,"invalid_plan");return false;}
            if(!store.add(p)){fail(player,"project_limit");return false;}
            // The scan is created at once, so the first snapshot already carries progress instead
            // of "scanning".
            placing.remove(player.m_20148_());scans.put(p.id,new ViewerScan(p,plan));
            if(data.m_128471_("AutoBuild"))builders.put(p.id,new ViewerCreativeBuild(p,plan));
            send(player);return true;}
        // Every action below this point needs a project owned by the requesting player.
        ViewerProject project=owned(player,data);if(project==null)return false;
        if(action.equals("delete")){if(!inMenu)return false;store.remove(player.m_20148_(),project.id);scans.remove(project.id);send(player);return true;}
        if(action.equals("resume")){if(!inMenu)return false;ServerLevel dimension=player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_,project.dimension));
            if(dimension==null||validPlan(project,dimension)==null){fail(player,"invalid_project");return false;}
            // Resume rebinds the project to this viewer and clears sentConfigs and the old scan.
            // The next snapshot then sends a full configuration, and tick builds a new scan.
            sentConfigs.remove(player.m_20148_());project.viewer=f_58858_;project.viewerToken=token;project.viewerDimension=f_58857_.m_46472_().m_135782_();
            store.activate(project);scans.remove(project.id);send(player);return true;}
        // The remaining actions apply only to the player's active project, and only if it is bound
        // to this viewer.
        if(!sameSource(project)||store.active(player.m_20148_())!=project)return false;
        if(action.equals("creative_build")){
            if(!player.m_7500_()){fail(player,"creative_required");return false;}
            ServerLevel dimension=player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_,project.dimension));
            StructurePlan plan=dimension==null?null:validPlan(project,dimension);
            if(plan==null){fail(player,"invalid_project");return false;}
            if(player.m_9236_()!=dimension||player.m_20183_().m_123331_(project.origin)>16384){
                fail(player,"out_of_range");return false;}
            ViewerCreativeBuild existing=builders.get(project.id);
            // Acts as a toggle: a running build is cancelled, otherwise the project is unpaused
            // and a new build starts.
            if(existing!=null&&existing.active())existing.cancel("cancelled");
            else{project.paused=false;store.m_77762_();builders.put(project.id,new ViewerCreativeBuild(project,plan));}
            send(player);return true;}
        if(action.equals("project_config")){long now=f_58857_.m_46467_();
            // The Long.MIN_VALUE/2 default keeps now minus the default from overflowing. With
            // now=100 the gap is about 4.6e18, so the first request passes.
            if(now-configRequests.getOrDefault(player.m_20148_(),Long.MIN_VALUE/2)<20)return false;
            // Dropping the sentConfigs entry makes the next snapshot send the full configuration.
            configRequests.put(player.m_20148_(),now);sentConfigs.remove(player.m_20148_());send(player);return true;}
        if(action.equals("stop")){store.stop(player.m_20148_());scans.remove(project.id);send(player);return true;}
        if(action.equals("pause")){project.paused=!project.paused;store.m_77762_();send(player);return true;}
        if(action.equals("preferences")){
            MultiblockDefinition definition=MultiblockCatalog.get(project.definition);
            if(definition==null)return false;
            StructurePlan plan=definition.create(project.parameters);
            // Each preference changes only if its key is present, and values are clamped the same
            // way as at confirm.
            if(data.m_128441_("LayerMode"))project.layerMode=Math.max(0,Math.min(2,data.m_128451_("LayerMode")));
            if(data.m_128441_("Layer"))project.layer=Math.max(0,Math.min(plan.height()-1,data.m_128451_("Layer")));
            if(data.m_128441_("Filter"))project.filter=Math.max(0,Math.min(2,data.m_128451_("Filter")));
            if(data.m_128441_("HideCorrect"))project.hideCorrect=data.m_128471_("HideCorrect");
            if(data.m_128441_("AutoAdvance"))project.autoAdvance=data.m_128471_("AutoAdvance");
            if(data.m_128441_("Minimized"))project.minimized=data.m_128471_("Minimized");
            if(data.m_128441_("Hidden"))project.hidden=data.m_128471_("Hidden");
            store.m_77762_();send(player);return true;}
        // Opens a menu on this entity, writing the position and then true to the buffer in the
        // same order the menu side reads them.
        if(action.equals("reopen")){NetworkHooks.openScreen(player,new SimpleMenuProvider((id,inv,p)->new ViewerMenu(id,inv,this,true),m_5446_()),
                (Consumer<FriendlyByteBuf>)buf->{buf.m_130064_(f_58858_);buf.writeBoolean(true);});return true;}
        return false;
    }
    /**
     * Returns the definition only if its id parses, is in the catalog, and the parameters give an
     * error-free plan with at least one cell. Exceptions from building the plan count as invalid.
     */
    private MultiblockDefinition parseDefinition(CompoundTag data){
        ResourceLocation id=ResourceLocation.m_135820_(data.m_128461_("Definition"));
        MultiblockDefinition definition=id==null?null:MultiblockCatalog.get(id);if(definition==null)return null;
        try{StructurePlan plan=definition.create(data.m_128469_("Parameters"));
            return plan.error().isEmpty()&&plan.cellCount()>0?definition:null;}catch(IllegalArgumentException|ArithmeticException ex){return null;}
    }
    /**
     * Rechecks a saved project against the current catalog and the target level, running the same
     * override and size rules as confirm. Returns null if anything no longer fits.
     */
    private static StructurePlan validPlan(ViewerProject project,ServerLevel level){
        try{MultiblockDefinition definition=MultiblockCatalog.get(project.definition);if(definition==null)return null;
            StructurePlan plan=definition.create(project.parameters);
            if(!plan.error().isEmpty()||plan.cellCount()<=0||!bounds(level,project,plan))return null;
            for(Map.Entry<Long,BlockState> edit:project.overrides.entrySet()){
                if(edit.getKey()<0||edit.getKey()>=plan.cellCount())return null;
                CellRule rule=plan.cell(edit.getKey()).rule();
                if((rule.kind()!=CellRule.Kind.FLEXIBLE&&rule.kind()!=CellRule.Kind.OPTIONAL)||!rule.matches(edit.getValue()))return null;}
            return configurationFits(project)?plan:null;
        }catch(IllegalArgumentException|ArithmeticException e){return null;}
    }
    /**
     * Measures the project as it would go over the network. The buffer is released in finally, so
     * the measurement does not leak it even if writing throws.
     */
    static boolean configurationFits(ViewerProject project){
        FriendlyByteBuf buffer=new FriendlyByteBuf(Unpooled.buffer());
        try{buffer.m_130079_(project.save());return buffer.readableBytes()<=MAX_PROJECT_BYTES;}finally{buffer.release();}
    }
    private static boolean bounds(ServerLevel level,ViewerProject project,StructurePlan plan){
        // The structure must fit vertically, from the origin's Y up to origin Y plus height,
        // inside the level's build limits. The long addition keeps it from overflowing.
        if(project.origin.m_123342_()<level.m_141937_()||project.origin.m_123342_()+(long)plan.height()>level.m_151558_())return false;
        // Only the four footprint corners are tested after rotation. For example, width 5 and
        // depth 3 at CLOCKWISE_90 turn corner (4,2) into offset (-2,4).
        for(long x:new long[]{0,plan.width()-1})for(long z:new long[]{0,plan.depth()-1}){
            long rx=x,rz=z;
            switch(project.rotation()){case CLOCKWISE_90 -> {rx=-z;rz=x;} case CLOCKWISE_180 -> {rx=-x;rz=-z;} case COUNTERCLOCKWISE_90 -> {rx=z;rz=-x;} default -> {}}
            long wx=project.origin.m_123341_()+rx;long wz=project.origin.m_123343_()+rz;
            // The ±30000000 range check runs before the int casts, so the BlockPos given to the
            // world border check holds the true coordinates.
            if(wx<-30000000||wx>=30000000||wz<-30000000||wz>=30000000
                    ||!level.m_6857_().m_61937_(new BlockPos((int)wx,project.origin.m_123342_(),(int)wz)))return false;
        }
        return true;
    }
    @Override protected void m_183515_(CompoundTag tag){super.m_183515_(tag);tag.m_128365_("Energy",energy.serializeNBT());tag.m_128362_("ViewerToken",token);}
    /**
     * Loading keeps the saved token, if present, so projects stay bound across reloads. Transient
     * sessions are cleared, and power stays off until the next tick.
     */
    @Override public void m_142466_(CompoundTag tag){super.m_142466_(tag);energy.deserializeNBT(tag.m_128469_("Energy"));if(tag.m_128403_("ViewerToken"))token=tag.m_128342_("ViewerToken");placing.clear();scans.clear();builders.clear();powered=false;}
    /**
     * Clients receive only basicSnapshot, never per-player project data.
     */
    @Override public CompoundTag m_5995_(){return basicSnapshot();}
    @Override public void handleUpdateTag(CompoundTag tag){clientState=tag.m_6426_();}
    @Override public void onDataPacket(Connection net,ClientboundBlockEntityDataPacket pkt){CompoundTag tag=pkt.m_131708_();if(tag!=null)handleUpdateTag(tag);}
    @Override public Packet m_58483_(){return getUpdatePacket();}
    public ClientboundBlockEntityDataPacket getUpdatePacket(){return ClientboundBlockEntityDataPacket.m_195640_(this);}
    public Component m_5446_(){return Component.m_237115_("block.chaosmod.multiblock_viewer");}
    public AbstractContainerMenu m_7208_(int id,Inventory inv,Player p){return new ViewerMenu(id,inv,this);}
    /**
     * Successful block placements anywhere are forwarded to every loaded viewer's scans.
     */
    @SubscribeEvent public static void placed(BlockEvent.EntityPlaceEvent event){if(event.getLevel() instanceof Level l&&!event.isCanceled())changed(l,event.getPos());}
    @SubscribeEvent public static void broken(BlockEvent.BreakEvent event){if(!event.isCanceled())changed(event.getPlayer().m_9236_(),event.getPos());}
    /**
     * Copies are iterated so the registry can change during notification. Only scans whose project
     * dimension matches the event's level are told the position changed.
     */
    private static void changed(Level level,BlockPos position){
        for(Set<ViewerEntity> set:List.copyOf(LIVE.values()))for(ViewerEntity e:List.copyOf(set))for(ViewerScan scan:e.scans.values())
            if(scan.project.dimension.equals(level.m_46472_().m_135782_()))scan.changed(position);
    }
    @SubscribeEvent public static void unload(LevelEvent.Unload event){if(event.getLevel() instanceof Level l)LIVE.remove(l);}
    private record Placement(ResourceLocation definition,CompoundTag parameters,long expires){}
    private record Sent(UUID project,ServerPlayer connection){}
    /**
     * The object exposed through the ENERGY capability. It accepts energy into the viewer's buffer
     * only while the viewer is live, never allows extraction, and reports zero stored and zero
     * capacity when not live.
     */
    private final class InputPower extends BigEnergyStorage {
        InputPower(){super(0L,1L,0L);}
        @Override public boolean canReceive(){return ViewerEntity.this.live();}
        @Override public boolean canExtract(){return false;}
        /**
         * A real transfer marks the entity changed so the new energy level is saved.
         */
        @Override public long receiveEnergyLong(long maxReceive,boolean simulate){if(!ViewerEntity.this.live()||maxReceive<=0)return 0;long accepted=ViewerEntity.this.energy.receiveEnergyLong(maxReceive,simulate);if(!simulate&&accepted>0)ViewerEntity.this.m_6596_();return accepted;}
        @Override public int receiveEnergy(int maxReceive,boolean simulate){return (int)receiveEnergyLong(maxReceive,simulate);}
        @Override public int extractEnergy(int maxExtract,boolean simulate){return 0;}
        @Override public long extractEnergyLong(long maxExtract,boolean simulate){return 0;}
        @Override public long getLongEnergyStored(){return ViewerEntity.this.live()?ViewerEntity.this.energy.getLongEnergyStored():0;}
        @Override public long getLongMaxEnergyStored(){return ViewerEntity.this.live()?ViewerEntity.this.energy.getLongMaxEnergyStored():0;}
        @Override public int getEnergyStored(){return (int)Math.min(Integer.MAX_VALUE,getLongEnergyStored());}
        @Override public int getMaxEnergyStored(){return (int)Math.min(Integer.MAX_VALUE,getLongMaxEnergyStored());}
    }
}
