/*
 * In-game tests for machine control: controller networks, redstone switching, energy and stability
 * automation rules, calibration, the reality dimension's terrain and meteor limits, and anchor
 * chunk loading. Each test places blocks at positions relative to the test structure and reads or
 * edits the control tag that MachineControl.state returns for a machine. Most tests then drive the
 * machine through its own tick or MachineControl.tick and check the outcome. Tests that save a
 * machine rebuild it as a fresh BasicExtractorEntity from the same tag, to show that the settings
 * survive a reload.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.block.entity.BasicCoalGeneratorEntity;
import net.soltatra.chaosmod.block.entity.BasicExtractorEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.event.MeteorFlight;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityWorldType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

@GameTestHolder("chaosmod") @PrefixGameTestTemplate(false)
public class MachineControlGameTests {
    /**
     * Lays out controller, cable and generator in a row along x, then a second generator at x=5
     * with an empty gap at x=4, so only the first generator touches the cable chain.
     */
    @GameTest(m_177046_="control_test", m_177042_=200)
    public static void controllerNetwork(GameTestHelper h) {
        h.m_177245_(new BlockPos(1,2,2), ModBlocks.MACHINE_CONTROLLER.get());
        h.m_177245_(new BlockPos(2,2,2), ModBlocks.BASIC_CABLE.get());
        h.m_177245_(new BlockPos(3,2,2), ModBlocks.BASIC_COAL_GENERATOR.get());
        h.m_177245_(new BlockPos(5,2,2), ModBlocks.BASIC_COAL_GENERATOR.get());
        BlockEntity root = h.m_177347_(new BlockPos(1,2,2));
        BlockEntity machine = h.m_177347_(new BlockPos(3,2,2));
        // MachineControl.network is called again for every check rather than cached, so each check
        // sees the current cable face settings.
        h.m_246336_(MachineControl.network(root).contains(machine), "Controller discovers connected machine");
        h.m_246336_(!MachineControl.network(root).contains(h.m_177347_(new BlockPos(5,2,2))), "Disconnected machine excluded");
        IEnergyCable cable = (IEnergyCable) h.m_177347_(new BlockPos(2,2,2));
        // The controller sits at x=1, west of the cable at x=2, so turning off the cable's west
        // face cuts the only link between controller and generator.
        cable.setConnectionType(Direction.WEST, ConnectionType.NONE);
        h.m_246336_(!MachineControl.network(root).contains(machine), "Disabled cable face isolates network");
        h.m_177412_();
    }

    @GameTest(m_177046_="control_test", m_177042_=2000)
    public static void realityTerrain(GameTestHelper h){
        // This test needs the reality dimension to exist, so it checks that first; later lookups
        // assume a non-null level.
        ServerLevel level=h.m_177100_().m_7654_().m_129880_(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        h.m_246336_(level!=null,"Reality dimension registered");
        for(RealityWorldType wanted:new RealityWorldType[]{RealityWorldType.CAVERNOUS,RealityWorldType.ABYSS,RealityWorldType.SKY_ISLANDS}){
            BlockPos sample=null;
            // Sample the centre of the first 50000-block region of the wanted type
            for(int x=0;x<10&&sample==null;x++)for(int z=0;z<10&&sample==null;z++)if(RealityWorldType.at(x,z)==wanted)sample=new BlockPos(x*50000+25000,80,z*50000+25000);
            h.m_246336_(sample!=null,"World type discovered");
            // The sample position is passed to the level before any block reads at that location.
            level.m_46745_(sample);
            if(wanted==RealityWorldType.CAVERNOUS)
                h.m_246336_(level.m_8055_(new BlockPos(sample.m_123341_(),level.m_151558_()-1,sample.m_123343_())).m_60713_(Blocks.f_50752_),"Cavernous world has sealed roof");
            else if(wanted==RealityWorldType.ABYSS){
                // The Abyss shares the sealed roof check with the Cavernous world: the block one
                // below the build height limit must match that type.
                h.m_246336_(level.m_8055_(new BlockPos(sample.m_123341_(),level.m_151558_()-1,sample.m_123343_())).m_60713_(Blocks.f_50752_),"Abyss has sealed roof");
                int air=0, rock=0;
                // Scans one whole chunk column, aligned by clearing the low four bits of the
                // sample's x and z. Every fourth y is read, from 20 above the minimum height to 10
                // below the maximum.
                for(int x=0;x<16;x++)for(int z=0;z<16;z++)for(int y=level.m_141937_()+20;y<level.m_151558_()-10;y+=4){
                    BlockState block=level.m_8055_(new BlockPos((sample.m_123341_()&~15)+x,y,(sample.m_123343_()&~15)+z));
                    if(block.m_60795_())air++;else rock++;
                }
                // Both counts must pass 200. A solid mass fails the check, and so does an empty
                // shaft.
                h.m_246336_(air>200&&rock>200,"Abyss retains cave walls and deep open shafts");
            }
            else
                h.m_246336_(level.m_8055_(new BlockPos(sample.m_123341_(),-32,sample.m_123343_())).m_60795_(),"Sky islands have true void below");
        }
        // Meteor flights must be refused in the Nether and the End, as the messages state.
        h.m_246336_(!MeteorFlight.allowed(h.m_177100_().m_7654_().m_129880_(Level.f_46429_)),"No Nether meteors");
        h.m_246336_(!MeteorFlight.allowed(h.m_177100_().m_7654_().m_129880_(Level.f_46430_)),"No End meteors");
        h.m_177412_();
    }

    @GameTest(m_177046_="control_test", m_177042_=100)
    public static void switchAndPulse(GameTestHelper h) {
        // The generator's neighbour, from local.m_122029_(), is where signal blocks are placed and
        // removed to switch the redstone input.
        BlockPos local = new BlockPos(2,2,2);
        h.m_177245_(local, ModBlocks.BASIC_COAL_GENERATOR.get());
        BasicCoalGeneratorEntity be = (BasicCoalGeneratorEntity) h.m_177347_(local);
        CompoundTag s = MachineControl.state(be);
        IItemHandler inventory=be.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(()->new AssertionError("inventory"));
        // Four fuel items are loaded so the OFF check can show both that no energy was made and
        // that the stack count stayed at 4.
        inventory.insertItem(0,new ItemStack(Items.f_42413_,4),false);
        s.m_128379_("Enabled", false);
        be.tick(h.m_177100_(), be.m_58899_(), be.m_58900_());
        h.m_246336_(be.getLongEnergyStored() == 0L && inventory.getStackInSlot(0).m_41613_() == 4, "OFF must not burn fuel");
        // Redstone mode 1 is HIGH: the machine runs only while powered. Mode 2 is LOW, the
        // inverse, and mode 3 is pulse.
        s.m_128379_("Enabled", true); s.m_128405_("Redstone", 1);
        h.m_246336_(!MachineControl.tick(be), "HIGH without signal stops");
        h.m_177245_(local.m_122029_(), Blocks.f_50330_);
        h.m_246336_(MachineControl.tick(be), "HIGH with signal runs");
        s.m_128405_("Redstone", 2);
        h.m_246336_(!MachineControl.tick(be), "LOW with signal stops");
        h.m_177245_(local.m_122029_(), Blocks.f_50016_);
        h.m_246336_(MachineControl.tick(be), "LOW without signal runs");
        // This tick in pulse mode runs while there is still no signal, so the next tick, after the
        // signal block is placed, sees a rising edge.
        s.m_128405_("Redstone", 3); MachineControl.tick(be);
        h.m_177245_(local.m_122029_(), Blocks.f_50330_);
        h.m_246336_(MachineControl.tick(be), "Rising edge starts pulse");
        // The signal block is still in place when this check runs, so a held signal must not start
        // a second pulse.
        h.m_177306_(22L, () -> { h.m_246336_(!MachineControl.tick(be), "Held high does not repeat pulse"); h.m_177412_(); });
    }

    @GameTest(m_177046_="control_test")
    public static void calibrationAndAutomation(GameTestHelper h) {
        BlockPos p = new BlockPos(2,2,2);
        h.m_177245_(p, ModBlocks.BASIC_EXTRACTOR.get());
        AbstractExtractorEntity be = (AbstractExtractorEntity) h.m_177347_(p);
        // The energy level is set directly to 128000 so the cost of one calibrated tick can be
        // read off the difference.
        be.setClientEnergy(128000L);
        CompoundTag s = MachineControl.state(be);
        // Target all zero with Dial at 1000 on each of the five axes is the setup that this test
        // expects to give 85% calibration.
        s.m_128385_("Target", new int[]{0,0,0,0,0});
        s.m_128385_("Dial", new int[]{1000,1000,1000,1000,1000});
        s.m_128379_("Enabled", false);
        be.tick(h.m_177100_(), be.m_58899_(), be.m_58900_());
        h.m_246336_(be.getLongEnergyStored()==128000L,"OFF preserves energy");
        s.m_128379_("Enabled",true); be.tick(h.m_177100_(), be.m_58899_(), be.m_58900_());
        // One enabled tick drops the energy from 128000 to 125760, a cost of 2240 FE, and moves
        // progress to 85.
        h.m_246336_(be.getLongEnergyStored()==125760L,"85% calibration costs 112% FE");
        h.m_246336_(be.m_187482_().m_128451_("extractor.progress")==85,"85% calibrated progress");
        // ControlMode 2 turns on rule-based control. Rule 1 is the energy rule, with Low 20 and
        // High 90.
        s.m_128405_("Automation",1); s.m_128405_("ControlMode",2);
        CompoundTag energyRule = MachineControl.rule(s,1);
        energyRule.m_128379_("Enabled",true); energyRule.m_128405_("Low",20); energyRule.m_128405_("High",90);
        // 128000 is 100%, above the 90% High, so the machine stops. 64000 (50%) sits between the
        // thresholds and keeps the stopped state. 10000 (about 7.8%) is below 20% and restarts it.
        be.setClientEnergy(128000L); h.m_246336_(!MachineControl.tick(be),"Above high stops");
        be.setClientEnergy(64000L); h.m_246336_(!MachineControl.tick(be),"Hysteresis retains off in middle");
        be.setClientEnergy(10000L); h.m_246336_(MachineControl.tick(be),"Below low restarts");
        CompoundTag saved = be.m_187482_(); BasicExtractorEntity copy = new BasicExtractorEntity(be.m_58899_(), be.m_58900_());
        // The copy gets the level before the saved tag is loaded into it. The check then compares
        // efficiency with 0.85 for exact equality.
        copy.m_142339_(h.m_177100_()); copy.m_142466_(saved);
        h.m_246336_(MachineControl.efficiency(copy)==0.85,"Calibration persists through save");
        h.m_177412_();
    }

    @GameTest(m_177046_="control_test")
    public static void independentRulesAndEnergyInput(GameTestHelper h){
        BlockPos p=new BlockPos(2,2,2);
        h.m_177245_(p,ModBlocks.BASIC_EXTRACTOR.get());
        AbstractExtractorEntity be=(AbstractExtractorEntity)h.m_177347_(p);
        CompoundTag s=MachineControl.state(be); s.m_128405_("ControlMode",2);
        // Rule 1 governs energy and rule 2 governs stability. Each rule keeps its own thresholds
        // and on/off state.
        CompoundTag energy=MachineControl.rule(s,1),stability=MachineControl.rule(s,2);
        energy.m_128379_("Enabled",true); energy.m_128405_("Low",10); energy.m_128405_("High",95);
        stability.m_128379_("Enabled",true); stability.m_128405_("Low",20); stability.m_128405_("High",90);
        IEnergyStorage storage=be.getCapability(ForgeCapabilities.ENERGY).orElseThrow(()->new AssertionError("FE capability"));
        // 121590 is 10 FE short of 121600, which is 95% of 128000. A 2000 FE offer is therefore
        // accepted only up to 10, both when simulated and for real.
        be.setClientEnergy(121590L);
        h.m_246336_(storage.receiveEnergy(2000,true)==10,"Simulation caps input at 95%");
        h.m_246336_(be.getLongEnergyStored()==121590L,"Simulation does not transfer energy");
        h.m_246336_(storage.receiveEnergy(2000,false)==10,"Actual input stops exactly at 95%");
        // Reaching the 95% High puts the energy rule into its paused state, so further input is
        // refused until energy falls below 10%.
        h.m_246336_(storage.receiveEnergy(2000,false)==0,"No input while paused");
        // Automation selects which rule is being edited. Switching it to 2 must not reset the
        // energy rule's paused state at 64000 (50%).
        s.m_128405_("Automation",2); be.setClientEnergy(64000L);
        h.m_246336_(!MachineControl.tick(be),"Changing editor must retain energy hysteresis");
        be.setClientEnergy(10000L); h.m_246336_(MachineControl.tick(be),"Energy resumes at its own low threshold");
        // The stability Monitor points five blocks above the machine, where nothing was placed.
        // With no source there, input is refused even though energy is low.
        stability.m_128356_("Monitor",be.m_58899_().m_7918_(0,5,0).m_121878_());
        h.m_246336_(storage.receiveEnergy(2000,false)==0,"Missing stability source blocks input independently");
        stability.m_128473_("Monitor");
        // Stability is changed by round-tripping the saved tag, since the test edits
        // refinerStability in that tag and loads it back.
        CompoundTag lowStability=be.m_187482_(); lowStability.m_128405_("refinerStability",8000); be.m_142466_(lowStability);
        h.m_246336_(storage.receiveEnergy(2000,false)==0,"Low stability blocks FE even when energy requests a restart");
        CompoundTag recovered=be.m_187482_(); recovered.m_128405_("refinerStability",36000); be.m_142466_(recovered);
        h.m_246336_(storage.receiveEnergy(2000,false)>0,"Recovered stability and low energy jointly permit input");
        BasicExtractorEntity copy=new BasicExtractorEntity(be.m_58899_(),be.m_58900_());
        copy.m_142339_(h.m_177100_()); copy.m_142466_(be.m_187482_());
        CompoundTag restored=MachineControl.state(copy);
        h.m_246336_(MachineControl.rule(restored,1).m_128451_("High")==95&&MachineControl.rule(restored,2).m_128451_("High")==90,"Both thresholds survive save/load");
        // According to these checks, paused turns true once stability falls to the Low of 20. It
        // stays paused at 75, between the thresholds, and resumes only at the High of 90.
        h.m_246336_(MachineControl.paused(false,20.0,20,90,false),"Low stability shuts down");
        h.m_246336_(MachineControl.paused(true,75.0,20,90,false),"Stability keeps its own hysteresis");
        h.m_246336_(!MachineControl.paused(true,90.0,20,90,false),"High stability restarts");
        h.m_177412_();
    }

    @GameTest(m_177046_="control_test", m_177042_=200)
    public static void anchorReleases(GameTestHelper h) {
        BlockPos p = new BlockPos(2,2,2);
        h.m_177245_(p, ModBlocks.DIMENSIONAL_ANCHOR.get());
        InfrastructureEntity a = (InfrastructureEntity) h.m_177347_(p);
        // With enough energy, one tick force-loads a range of 3, which is recorded as ForcedRange.
        a.setClientEnergy(1000000L); a.tick();
        h.m_246336_(a.m_187482_().m_128451_("ForcedRange")==3,"Anchor loads its 3x3 area");
        MachineControl.state(a).m_128379_("Enabled",false); a.tick();
        h.m_246336_(a.m_187482_().m_128451_("ForcedRange")==0,"OFF releases tickets");
        // Setting range 10 must cost exactly 1000000 FE per tick, per the message.
        a.range(10); h.m_246336_(a.cost()==1000000L,"10x10 costs 1M FE/t");
        // With no energy, re-enabling and ticking must leave ForcedRange at 0: the anchor must not
        // load chunks without power.
        a.setClientEnergy(0L); MachineControl.state(a).m_128379_("Enabled",true); a.tick();
        h.m_246336_(a.m_187482_().m_128451_("ForcedRange")==0,"No free loading without power");
        h.m_177412_();
    }
}
