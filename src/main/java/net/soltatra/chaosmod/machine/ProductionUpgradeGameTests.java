/*
 * Game tests for the chaosmod machines. Each test sets up its own subject and checks one behaviour
 * through the public API: a placed block entity, or for two tests a bare inventory or stability
 * object, or for the last an entity with armour. The areas covered are sided capability wrapping,
 * migration of legacy NBT, Void Station automation and its all-or-nothing crafts, Orbital
 * Deflector salvage storage, the shared module budget, stability decay and mixed-tier fire
 * protection. Reload is checked by building a second entity at the same position and state from
 * the first one's saved tag, without unloading the level.
 */
package net.soltatra.chaosmod.machine;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.BasicRefinerEntity;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.OrbitalDeflectorEntity;
import net.soltatra.chaosmod.block.entity.RefinerInventory;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.soltatra.chaosmod.item.TierFireProtection;
import net.soltatra.chaosmod.item.custom.VoidRecipePatternItem;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * With template prefixing off, every test names the structure "control_test" directly rather than
 * a class-prefixed template name.
 */
@GameTestHolder("chaosmod") @PrefixGameTestTemplate(false)
public class ProductionUpgradeGameTests {
    /**
     * The raw storage is sized at 20,000,000,000 FE, far beyond Integer.MAX_VALUE (2,147,483,647).
     * Only the long-valued methods can move these amounts, so the side wrapper must keep the
     * BigEnergyStorage type instead of hiding it behind the int-only interface.
     */
    @GameTest(m_177046_="control_test") public static void sidedEnergyPreservesLongTransfers(GameTestHelper h){
        final var p=new BlockPos(2,2,2);h.m_177245_(p,ModBlocks.BASIC_REFINER.get());
        final var owner=h.m_177347_(p);final var raw=new BigEnergyStorage(20000000000L,20000000000L,20000000000L);
        final var source=LazyOptional.<IEnergyStorage>of(()->raw);
        final var wrapped=new MachineSideAccess(owner).wrap(ForgeCapabilities.ENERGY,Direction.EAST,source)
            .orElseThrow(AssertionError::new);
        // The cast is reached only if the instanceof assertion above passed.
        h.m_246336_(wrapped instanceof BigEnergyStorage,"Preserve long FE API");final var big=(BigEnergyStorage)wrapped;
        // Receiving 10,000,000,000 in one call and getting the full amount back shows the wrapper
        // did not clamp the value to int range.
        h.m_246336_(big.receiveEnergyLong(10000000000L,false)==10000000000L,
            "No integer transfer truncation");
        // Channel 1 governs energy in these tests, while channel 0 governs items. With EAST set to
        // input-only, the extract below must return 0 and the 10,000,000,000 stored stays
        // untouched.
        MachineSideAccess.set(owner,1,Direction.EAST,IOSide.INPUT);
        h.m_246336_(big.extractEnergyLong(5000000000L,false)==0,"Long FE obeys output restriction");
        MachineSideAccess.set(owner,1,Direction.EAST,IOSide.OUTPUT);
        // After switching to output, 10,000,000,000 − 5,000,000,000 leaves 5,000,000,000 in the
        // raw storage. That shows the wrapper forwards to the same object rather than to a copy.
        h.m_246336_(big.extractEnergyLong(5000000000L,false)==5000000000L
            &&raw.getLongEnergyStored()==5000000000L,"Long FE delegates to real storage");
        h.m_177412_();
    }

    /**
     * Checks three things: old three-axis calibration tags upgrade correctly, side rules apply to
     * handles fetched before the rules changed, and machine-relative sides follow the block's
     * facing.
     */
    @GameTest(m_177046_="control_test") public static void legacyCalibrationAndSides(GameTestHelper h){
        final var p=new BlockPos(2,2,2);h.m_177245_(p,ModBlocks.BASIC_REFINER.get());
        final var be=(BasicRefinerEntity)h.m_177347_(p);CompoundTag legacy=new CompoundTag();
        // Target and Dial are written identical in the pre-migration layout, so a correct upgrade
        // must keep calibration perfect and report efficiency 1.0.
        legacy.m_128379_("Enabled",true);legacy.m_128385_("Target",new int[]{100,200,300});
        legacy.m_128385_("Dial",new int[]{100,200,300});be.getPersistentData().m_128365_("MachineControl",legacy);
        final var migrated=MachineControl.state(be);
        // After migration Dial holds five entries, and index 1 still holds the old value 200.
        h.m_246336_(migrated.m_128465_("Dial").length==5&&migrated.m_128465_("Dial")[1]==200,
            "Preserve old dials and add two axes");h.m_246336_(MachineControl.efficiency(be)==1.0,
            "Old perfect calibration stays perfect");
        // The energy handle is fetched once and then reused after the WEST rule changes. This
        // proves the side mode is checked on each call, not only when the capability is looked up.
        // The first receive is a simulation, so it stores nothing.
        final IEnergyStorage energy=be.getCapability(ForgeCapabilities.ENERGY,Direction.WEST)
            .orElseThrow(AssertionError::new);h.m_246336_(energy.receiveEnergy(100,true)>0,
            "Legacy input still works");MachineSideAccess.set(be,1,Direction.WEST,IOSide.NONE);
        h.m_246336_(energy.receiveEnergy(100,false)==0,"Cached energy handle obeys changed side");
        MachineSideAccess.set(be,0,Direction.WEST,IOSide.INPUT);
        final IItemHandler input=be.getCapability(ForgeCapabilities.ITEM_HANDLER,Direction.WEST)
            .orElseThrow(AssertionError::new);
        // Inserting a single item leaves an empty remainder, so the insert fully succeeded on the
        // item channel.
        h.m_246336_(input.insertItem(0,new ItemStack(Items.f_42416_),false).m_41619_(),
            "Independent item input still works");
        MachineSideAccess.set(be,0,Direction.WEST,IOSide.NONE);
        // With item channel 0 set to NONE, a simulated insert hands back the whole stack of 1
        // unchanged.
        h.m_246336_(input.insertItem(0,new ItemStack(Items.f_42416_),true).m_41613_()==1,
            "Cached item handle obeys changed side");
        // The copy is loaded from the original's saved tag, so the NONE rule set on channel 1
        // earlier must come back along with calibration.
        BasicRefinerEntity copy=new BasicRefinerEntity(be.m_58899_(),be.m_58900_());
        copy.m_142339_(h.m_177100_());copy.m_142466_(be.m_187482_());
        h.m_246336_(MachineSideAccess.mode(copy,1,Direction.WEST)==IOSide.NONE,"Side rules survive reload");
        h.m_246336_(MachineControl.efficiency(copy)==1.0,"Calibration survives reload");
        // For every horizontal facing, the machine-relative EAST side must map to the world side
        // that the message calls the placing player's right.
        for(Direction facing:Direction.Plane.HORIZONTAL){
            be.m_155250_(be.m_58900_().m_61124_(net.minecraft.world.level.block.state.properties
                .BlockStateProperties.f_61374_,facing));
            h.m_246336_(MachineSideAccess.worldSide(be,Direction.EAST)==facing.m_122428_(),
                "Right is placement-player right");
        }
        h.m_177412_();
    }

    /**
     * Drives a full Void Station craft through pipes: manual preview, pattern encoding, delivery
     * through the UP capability, a delayed check of the output, and reload.
     */
    @GameTest(m_177046_="control_test",m_177042_=100) public static void voidAutomationAndPersistence(GameTestHelper h){
        final var p=new BlockPos(2,2,2);h.m_177245_(p,ModBlocks.VOID_STATION.get());
        final var be=(VoidStationEntity)h.m_177347_(p);
        final var recipe=(VoidStationRecipe)h.m_177100_().m_7465_().m_44043_(new ResourceLocation("chaosmod",
            "duality_hoe_void_station")).orElseThrow(AssertionError::new);
        final IItemHandlerModifiable grid=(IItemHandlerModifiable)be.getMenuInventory();
        // The grid has 81 slots, a 9x9 recipe. Each slot the recipe uses gets one unit of the
        // first item its ingredient lists, and unused slots are skipped.
        for(int i=0;i<81;i++) if(!recipe.m_7527_().get(i).m_43947_())
            grid.setStackInSlot(i,recipe.m_7527_().get(i).m_43908_()[0].m_255036_(1));
        h.m_246336_(!be.previewResult().m_41619_(),"Manual result preview exists");
        CompoundTag legacy=be.m_187482_();
        // Slot 81 is the result slot after grid slots 0–80. Entries of the saved "Items" list are
        // read as compound tags (type id 10), and none may carry Slot 81. A preview that has not
        // been paid for must therefore never persist as a real item.
        h.m_246336_(legacy.m_128469_("inventory").m_128437_("Items",10).stream()
            .noneMatch(t->((CompoundTag)t).m_128451_("Slot")==81),"Unpaid preview not saved");
        // The automation module and a blank pattern must be present before the two automation
        // actions, which the message describes as encoding the recipe and enabling the module.
        be.getModuleInventory().insertItem(0,new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),false);
        be.automation().blank.insertItem(0,new ItemStack(ModItems.BLANK_VOID_PATTERN.get()),false);
        h.m_246336_(be.automationAction(0)&&be.automationAction(1),"Encode recipe and enable module");
        // The manual grid is emptied so the only source of ingredients for the automatic craft is
        // what the pipe delivers below.
        for(int i=0;i<81;i++) grid.setStackInSlot(i,ItemStack.f_41583_);
        final IItemHandler pipe=be.getCapability(ForgeCapabilities.ITEM_HANDLER,Direction.UP)
            .orElseThrow(AssertionError::new);
        // For each ingredient the recipe uses, a simulated stacked insert must be fully accepted
        // before the real insert. This catches handlers that accept during simulation but refuse
        // the real insert, or the reverse.
        for(Ingredient ingredient:recipe.m_7527_()) if(!ingredient.m_43947_()){
            ItemStack stack=ingredient.m_43908_()[0].m_255036_(1);
            h.m_246336_(ItemHandlerHelper.insertItemStacked(pipe,stack.m_41777_(),true).m_41619_(),
                "Pipe simulation accepts required item");h.m_246336_(ItemHandlerHelper.insertItemStacked(pipe,
                stack.m_41777_(),false).m_41619_(),"Pipe routes item into input");
        }
        // The checks below run in a callback delayed by 12, leaving the station time to tick and
        // finish the craft.
        h.m_177306_(12,()->{
            h.m_246336_(pipe.getStackInSlot(81).m_150930_(ModItems.DUALITY_HOE.get()),
                "Automatic craft produces real output");
            for(int i=0;i<81;i++) h.m_246336_(grid.getStackInSlot(i).m_41619_(),
                "Every ingredient consumed once");
            // The saved tag is taken after the craft, so the copy must restore the active module,
            // the encoded recipe and the paid-for hoe in the finished slot.
            CompoundTag saved=be.m_187482_();VoidStationEntity copy=new VoidStationEntity(be.m_58899_(),be.m_58900_());
            copy.m_142339_(h.m_177100_());copy.m_142466_(saved);h.m_246336_(copy.automationActive()
                &&copy.getFinishedInventory().getStackInSlot(0).m_150930_(ModItems.DUALITY_HOE.get())
                &&copy.automation().recipe().isPresent(),"Module, recipe and paid output survive reload");
            // A simulated extract shows the hoe but leaves it in place. A real extract then
            // removes it, and the third call finding nothing proves one craft yields exactly one
            // output.
            h.m_246336_(pipe.extractItem(81,1,true).m_150930_(ModItems.DUALITY_HOE.get()),
                "Simulation does not consume output");h.m_246336_(pipe.extractItem(81,1,false)
                .m_150930_(ModItems.DUALITY_HOE.get()),"Pipe can extract completed craft");
            h.m_246336_(pipe.extractItem(81,1,false).m_41619_(),"No repeated output duplication");
            h.m_177412_();
        });
    }

    /**
     * At 1,000,000 FE, one capture of 64 items must leave 750,000, so each capture costs 250,000
     * and is charged once.
     */
    @GameTest(m_177046_="control_test") public static void deflectorStorage(GameTestHelper h){
        final var p=new BlockPos(2,2,2);h.m_177245_(p,ModBlocks.ORBITAL_DEFLECTOR.get());
        final var be=(OrbitalDeflectorEntity)h.m_177347_(p);be.setEnergyFromItem(1_000_000L);
        h.m_246336_(be.capture(List.of(new ItemStack(ModItems.ZENITH.get(),64))),
            "Deflector captures materials");h.m_246336_(be.getLongEnergyStored()==750_000L,
            "One capture pays energy once");CompoundTag saved=be.m_187482_();
        OrbitalDeflectorEntity copy=new OrbitalDeflectorEntity(be.m_58899_(),be.m_58900_());
        // The reloaded copy is used for the rest of the test, so salvage, pipe access and capacity
        // are all checked on data restored from NBT.
        copy.m_142339_(h.m_177100_());copy.m_142466_(saved);copy.onLoad();
        final IItemHandler pipe=copy.getCapability(ForgeCapabilities.ITEM_HANDLER,Direction.DOWN)
            .orElseThrow(AssertionError::new);
        // Pulling from the DOWN side must show the 64 captured items. An insert into that side
        // must return its single item unchanged, so pipes can only take salvage out.
        h.m_246336_(pipe.extractItem(0,64,true).m_41613_()==64,
            "Salvage survives reload and supports pipes");h.m_246336_(pipe.insertItem(0,
            new ItemStack(Items.f_42329_),false).m_41613_()==1,"Pipes cannot insert into salvage output");
        // Energy is refilled before each capture, so only storage space can cause a refusal. With
        // the first stack, 27 stacks of 64 fill the store, and the next single item is refused.
        for(int i=0;i<26;i++){copy.setEnergyFromItem(1_000_000L);h.m_246336_(copy.capture(List.of(
            new ItemStack(Items.f_42594_,64))),"Fill remaining storage");}
        copy.setEnergyFromItem(1_000_000L);h.m_246336_(!copy.capture(List.of(
            new ItemStack(Items.f_42594_,1))),"Full storage refuses capture without deleting drops");
        // Energy was reset to 1,000,000 just before the refused capture, and it must still read
        // 1,000,000 afterwards.
        h.m_246336_(copy.getLongEnergyStored()==1_000_000L,"Refused capture does not consume energy");
        h.m_177412_();
    }

    /**
     * Uses auto.tick() directly to check that an automatic craft either consumes a complete
     * ingredient set and produces output, or changes nothing.
     */
    @GameTest(m_177046_="control_test") public static void voidPatternTransactions(GameTestHelper h){
        final var pos=new BlockPos(2,2,2);h.m_177245_(pos,ModBlocks.VOID_STATION.get());
        final var be=(VoidStationEntity)h.m_177347_(pos);final var auto=be.automation();
        final var recipe=(VoidStationRecipe)h.m_177100_().m_7465_().m_44043_(new ResourceLocation("chaosmod","duality_hoe_void_station")).orElseThrow();
        auto.patterns.setStackInSlot(0,VoidRecipePatternItem.encode(recipe,h.m_177100_()));
        be.getModuleInventory().insertItem(0,new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()),false);auto.enabled=true;
        // Each used slot gets two units, so after one craft exactly one full set should remain.
        for(int i=0;i<81;i++) if(!recipe.m_7527_().get(i).m_43947_()) auto.input.setStackInSlot(i,recipe.m_7527_().get(i).m_43908_()[0].m_255036_(2));
        // Snapshots of the serialized input are compared after each tick, so any consumed or moved
        // item counts as a change.
        var original=auto.input.serializeNBT().m_6426_();
        ((IItemHandlerModifiable)be.getFinishedInventory()).setStackInSlot(0,new ItemStack(Items.f_42329_,64));auto.tick();
        h.m_246336_(auto.input.serializeNBT().equals(original),"Full output never consumes ingredients");
        ((IItemHandlerModifiable)be.getFinishedInventory()).setStackInSlot(0,ItemStack.f_41583_);
        // first grid slot the recipe actually uses
        int missing=0;while(recipe.m_7527_().get(missing).m_43947_()) missing++;
        var stored=auto.input.getStackInSlot(missing).m_41777_();
        // Every input stack matching the first used slot's stack is cleared, removing one required
        // ingredient entirely. The tick must then consume nothing and produce nothing.
        for(int i=0;i<81;i++) if(ItemStack.m_150942_(auto.input.getStackInSlot(i),stored)) auto.input.setStackInSlot(i,ItemStack.f_41583_);
        var partial=auto.input.serializeNBT().m_6426_();auto.tick();
        h.m_246336_(auto.input.serializeNBT().equals(partial)&&be.getFinishedInventory().getStackInSlot(0).m_41619_(),
            "Missing ingredient consumes nothing");
        // Pattern slot 1 is empty. Selecting it must not make the station fall back to the pattern
        // in slot 0.
        auto.input.deserializeNBT(original);auto.selected=1;auto.tick();
        h.m_246336_(auto.input.serializeNBT().equals(original),"Empty selected pattern cannot borrow another recipe");
        // In mode 0 a single craft runs and enabled switches off afterwards, and the hoe appears
        // in the finished slot.
        auto.selected=0;auto.mode=0;auto.tick();
        h.m_246336_(!auto.enabled&&be.getFinishedInventory().getStackInSlot(0).m_150930_(net.soltatra.chaosmod.item.ModItems.DUALITY_HOE.get()),
            "Selected performs exactly one craft");
        // The input is counted as a whole, ignoring positions. If the recipe uses N slots, 2N
        // units before one craft leave N after, and plan() must still find a complete set.
        int leftovers=0,needed=0;for(int i=0;i<81;i++){leftovers+=auto.input.getStackInSlot(i).m_41613_();if(!recipe.m_7527_().get(i).m_43947_())needed++;}
        h.m_246336_(leftovers==needed&&auto.plan(recipe)!=null,"Exactly one complete set remains in the unordered input buffer");
        // In mode 2 with stock 1, the hoe already in the finished slot meets the target, so the
        // tick must change nothing.
        auto.enabled=true;auto.mode=2;auto.stock=1;var satisfied=auto.input.serializeNBT().m_6426_();auto.tick();
        h.m_246336_(auto.input.serializeNBT().equals(satisfied),"Stock target pauses production");
        // The pattern's recipe id is overwritten with one that is not a Void Station recipe.
        // Production must stay paused instead of crafting through the wrong recipe type.
        auto.patterns.getStackInSlot(0).m_41784_().m_128359_("VoidRecipe","minecraft:oak_planks");auto.tick();
        h.m_246336_(auto.input.serializeNBT().equals(satisfied),"Pattern cannot bypass 9x9 recipe type");
        h.m_177412_();
    }

    /**
     * Checks that plan() matches ingredients without starving any slot, and that the old
     * SavedRecipe/AutoCraft format migrates exactly once on load.
     */
    @GameTest(m_177046_="control_test") public static void voidMatchingAndLegacyMigration(GameTestHelper h){
        final var pos=new BlockPos(2,2,2);h.m_177245_(pos,ModBlocks.VOID_STATION.get());
        final var be=(VoidStationEntity)h.m_177347_(pos);final var auto=be.automation();
        // Ingredient 0 accepts either of two items, A or B, and ingredient 1 accepts only A, with
        // A in input slot 0 and B in input slot 1. Greedy first-fit would give A to ingredient 0
        // and leave nothing for ingredient 1. A correct plan places B in grid 0 and A in grid 1.
        var ingredients=NonNullList.m_122780_(81,Ingredient.f_43901_);
        ingredients.set(0,Ingredient.m_43929_(Items.f_42416_,Items.f_42417_));
        ingredients.set(1,Ingredient.m_43929_(Items.f_42416_));
        auto.input.setStackInSlot(0,new ItemStack(Items.f_42416_));
        auto.input.setStackInSlot(1,new ItemStack(Items.f_42417_));
        var recipe=new VoidStationRecipe(ingredients,new ItemStack(Items.f_42415_),new ResourceLocation("chaosmod","matching_test"));
        var plan=auto.plan(recipe);
        h.m_246336_(plan!=null&&plan.grid().m_8020_(0).m_150930_(Items.f_42417_)
            &&plan.grid().m_8020_(1).m_150930_(Items.f_42416_),"Overlapping ingredients do not starve exact matches");
        auto.input.setStackInSlot(0,ItemStack.f_41583_);auto.input.setStackInSlot(1,ItemStack.f_41583_);
        final IItemHandlerModifiable grid=(IItemHandlerModifiable)be.getMenuInventory();
        grid.setStackInSlot(0,new ItemStack(net.soltatra.chaosmod.item.ModItems.VOID_BAR.get(),64));
        // The saved tag is stripped of its VoidAutomation entry and given the legacy keys instead,
        // so loading must take the migration path.
        CompoundTag legacy=be.m_187482_();legacy.m_128473_("VoidAutomation");
        legacy.m_128359_("SavedRecipe","chaosmod:duality_hoe_void_station");legacy.m_128379_("AutoCraft",true);
        VoidStationEntity copy=new VoidStationEntity(be.m_58899_(),be.m_58900_());
        copy.m_142339_(h.m_177100_());copy.m_142466_(legacy);copy.onLoad();
        h.m_246336_(copy.automation().recipe().isPresent(),"Legacy recipe becomes a pattern");
        // The 64 items in the old menu grid slot 0 must end up in automation input slot 0, and the
        // menu slot must be emptied. That means the items moved rather than duplicated.
        h.m_246336_(copy.automation().input.getStackInSlot(0).m_41613_()==64&&copy.getMenuInventory()
            .getStackInSlot(0).m_41619_(),"Legacy ingredients moved once, not copied");copy.onLoad();
        h.m_246336_(copy.automation().input.getStackInSlot(0).m_41613_()==64,"Migration is idempotent");
        h.m_177412_();
    }

    /**
     * Three matching-tier Stability modules fill slots 3–5 and reach coverage 1. Modules of
     * different kinds share one power budget: the Speed entry at index 3 is refused where index 0
     * fits and raises work above 100.
     */
    @GameTest(m_177046_="control_test") public static void sharedModuleBudget(GameTestHelper h){
        RefinerInventory inv=new RefinerInventory(()->1);var stability=new ItemStack(ModMachineModules.STABILITY.get(1).get());
        for(int slot=3;slot<6;slot++)h.m_246336_(inv.insertItem(slot,stability.m_41777_(),false).m_41619_(),"Three matching-tier modules fit");
        h.m_246336_(MachineUpgrades.coverage(inv,3,1,net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.STABILITY)==1,"Three modules reach full coverage");
        inv.extractItem(5,1,false);var high=new ItemStack(ModMachineModules.SPEED.get(3).get());
        h.m_246336_(!inv.insertItem(5,high,false).m_41619_(),"Mixed categories share the machine power budget");
        inv.extractItem(5,1,false);var basic=new ItemStack(ModMachineModules.SPEED.get(0).get());
        h.m_246336_(inv.insertItem(5,basic,false).m_41619_()&&MachineUpgrades.work(inv,3,1)>100,"Lower-tier module contributes");
        CompoundTag saved=inv.serializeNBT();RefinerInventory loaded=new RefinerInventory(()->1);loaded.deserializeNBT(saved);
        // After a serialize/deserialize round trip, slot 3 holds a count of 1, so modules restore
        // singly rather than merged into a stack.
        h.m_246336_(loaded.getStackInSlot(3).m_41613_()==1,"Modules persist without stacking");h.m_177412_();
    }

    /**
     * Each of the 1200 iterations is one regenerate plus one unit of work, which is 60 seconds at
     * 20 ticks per second. The display then reads 9700, which the message calls 3 percent per
     * minute.
     */
    @GameTest(m_177046_="control_test") public static void basicStabilityDeclinesWhileWorking(GameTestHelper h){
        RefinerStability stability=new RefinerStability();RefinerInventory inv=new RefinerInventory();
        for(int i=0;i<1200;i++){stability.regenerate(0);stability.process(0,inv,100);}
        h.m_246336_(stability.display()==9700,"Basic loses 3 percent per minute of continuous work");
        // The baseline is taken after one idle regenerate, and 20 more must raise the display
        // above it.
        stability.regenerate(0);int before=stability.display();for(int i=0;i<20;i++)stability.regenerate(0);
        h.m_246336_(stability.display()>before,"Idle machine recovers");h.m_177412_();
    }

    /**
     * Pieces from four different material sets are equipped one at a time. Fire damage of 8 must
     * fall to 6, 4, 2 and then 0, which is 8 × (1 − k × 0.25) for k pieces.
     */
    @GameTest(m_177046_="control_test") public static void mixedTierFireProtection(GameTestHelper h){
        var entity=EntityType.f_20501_.m_20615_(h.m_177100_());var slots=new EquipmentSlot[]{EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,EquipmentSlot.LEGS,EquipmentSlot.FEET};var items=new Item[]{
            ModItems.DARKLIGHT_HELMET.get(),ModItems.NOVA_CHESTPLATE.get(),ModItems.ZENITH_LEGGINGS.get(),ModItems.CHAOS_BOOTS.get()};
        for(int i=0;i<4;i++){entity.m_8061_(slots[i],new ItemStack(items[i]));h.m_246336_(items[i].m_41475_(),"Armor item survives fire");
            var hurt=new LivingHurtEvent(entity,entity.m_269291_().m_269233_(),8);TierFireProtection.reduce(hurt);
            h.m_246336_(hurt.getAmount()==8f*(1f-(i+1)*0.25f),"Each mixed piece adds exactly 25 percent fire reduction");}
        // With all four pieces on, the attack event must be cancelled outright. The final assert
        // separates the two bars on either side of the material tier boundary.
        var attack=new LivingAttackEvent(entity,entity.m_269291_().m_269387_(),8);TierFireProtection.immunity(attack);
        h.m_246336_(attack.isCanceled(),"Mixed full set is immune");h.m_246336_(ModItems.DARKLIGHT_BAR.get().m_41475_()&&!ModItems.VOID_BAR.get().m_41475_(),
            "Material tier boundary");h.m_177412_();
    }

}
