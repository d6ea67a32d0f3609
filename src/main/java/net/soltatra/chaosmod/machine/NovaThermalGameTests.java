/*
 * Game tests for the Nova reactor that check spatial layout analysis, the thermal model, and the
 * controller's fuel use, SCRAM handling, save migration and menu sync. The first three tests call
 * NovaReactorLayout.analyze and NovaThermodynamics directly with hand-built positions and numbers.
 * The rest build real reactors through EnergyRebalanceGameTests.build or buildAt and prepare them
 * with ready. They then tick them in the test level and round-trip their state through a saved
 * CompoundTag. After loading a tag, the tests call forceStructureCheck before asserting on
 * assembly or layout.
 */
package net.soltatra.chaosmod.machine;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorLayout;
import net.soltatra.chaosmod.block.entity.NovaThermodynamics;
import net.soltatra.chaosmod.screen.NovaReactorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Every test uses the "control_test" template, and its method name is not given a prefix.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class NovaThermalGameTests {
    /**
     * Builds fuel positions one origin at a time, in ascending y, keeping each origin's x and z
     * and ignoring its y. For height 13, height/2 is 6, so y runs from -5 to 5 and gives 11 blocks
     * per origin; height 7 gives y from -2 to 2, or 5 blocks.
     */
    private static List<BlockPos> columns(int height, BlockPos... origins) { List<BlockPos> result = new ArrayList<>(); for (BlockPos base : origins) for (int y=1-height/2;y<height/2;y++) result.add(new BlockPos(base.m_123341_(), y, base.m_123343_())); return result; }
    /**
     * Passes BlockPos.f_121853_ as the third analyze argument so the tests only vary size, fuel,
     * coolant and control positions.
     */
    private static NovaReactorLayout layout(int h, int p, List<BlockPos> fuel, List<BlockPos> cool, List<BlockPos> controls) { return NovaReactorLayout.analyze(h,p,BlockPos.f_121853_,fuel,cool,controls); }

    @GameTest(m_177046_="control_test") public static void columnsAndSpatialCooling(GameTestHelper h) {
        // The coolant is placed at x=1 or x=4, and the next check uses x=5, so together they
        // sample the cooling falloff with distance: full at 1, 0.125 at 4 and none at 5.
        BlockPos near = new BlockPos(1,0,0), far = new BlockPos(4,0,0);
        List<BlockPos> fuel = columns(13, BlockPos.f_121853_);
        NovaReactorLayout local = layout(13,40,fuel,List.of(near),List.of(near));
        NovaReactorLayout distant = layout(13,40,fuel,List.of(far),List.of(near));
        h.m_246336_(local.fuelColumns==1 && local.coveredColumns==1, "Eleven blocks form only one functional column");
        h.m_246336_(local.effectiveCooling==1.0 && distant.effectiveCooling==0.125, "Cooling depends on proximity");
        h.m_246336_(layout(13,40,fuel,List.of(new BlockPos(5,0,0)),List.of(near)).effectiveCooling==0.0, "Out-of-range channel cannot cool");
        // Index 5 of the single 11-block column is y = -5 + 5 = 0, so this removes the middle
        // block and leaves two 5-block halves.
        fuel.remove(5); NovaReactorLayout gap = layout(13,40,fuel,List.of(near),List.of(near));
        h.m_246336_(gap.fuelColumns==0 && gap.incompleteColumns==1, "Gap invalidates entire column");
        // The columns sit at x=0 and x=1 here and at x=0 and x=2 below, so only their spacing
        // differs between the two layouts.
        NovaReactorLayout stacked = layout(7,7,columns(7,BlockPos.f_121853_,near),List.of(),List.of(new BlockPos(0,0,1)));
        NovaReactorLayout separated = layout(7,7,columns(7,BlockPos.f_121853_,new BlockPos(2,0,0)),List.of(),List.of(near));
        h.m_246336_(stacked.concentration > separated.concentration, "Adjacent fuel concentrates heat"); h.m_177412_(); }
    @GameTest(m_177046_="control_test") public static void controlCapacityAndSharing(GameTestHelper h) {
        // Collects the 24 positions of a 5x5 ring around the origin, skipping the centre itself,
        // so a control at the origin is surrounded by fuel.
        ArrayList<BlockPos> bases=new ArrayList<>(); for(int x=-2;x<=2;x++) for(int z=-2;z<=2;z++) if(x!=0||z!=0) bases.add(new BlockPos(x,0,z));
        List<BlockPos> fuel=columns(13,bases.toArray(BlockPos[]::new));
        NovaReactorLayout one=layout(13,40,fuel,List.of(),List.of(BlockPos.f_121853_));
        // The second control is an offset of the origin, so any extra coverage comes from a second
        // control and not from reaching new ground.
        NovaReactorLayout two=layout(13,40,fuel,List.of(),List.of(BlockPos.f_121853_,BlockPos.f_121853_.m_7494_()));
        h.m_246336_(one.coveredColumns==8 && two.coveredColumns==16, "Each control covers eight distinct columns");
        // Four controls could cover 32 columns at eight each, but only 24 columns exist, so a
        // total of exactly 24 shows that shared columns are counted once.
        NovaReactorLayout three=layout(13,40,fuel,List.of(),List.of(BlockPos.f_121853_,BlockPos.f_121853_.m_7494_(),BlockPos.f_121853_.m_7495_(),BlockPos.f_121853_.m_6630_(2)));
        h.m_246336_(three.coveredColumns==24, "Coverage never double-counts columns");
        h.m_246336_(layout(13,40,columns(13,new BlockPos(5,0,5)),List.of(),List.of(BlockPos.f_121853_)).coveredColumns==0, "Control must reach fuel");
        // A single channel at the origin sits between columns at x=-1 and x=1, and it must still
        // report 1.0 instead of a summed value.
        NovaReactorLayout shared=layout(7,7,columns(7,new BlockPos(-1,0,0),new BlockPos(1,0,0)),List.of(BlockPos.f_121853_),List.of(BlockPos.f_121853_.m_7494_()));
        h.m_246336_(shared.effectiveCooling==1.0, "One channel shares capacity instead of multiplying it"); h.m_177412_(); }
    @GameTest(m_177046_="control_test") public static void thermalBalanceAndInertia(GameTestHelper h) {
        NovaThermodynamics.Step s=NovaThermodynamics.step(30000,20000,1050,750,3.0,3.0);
        // With the numbers above: (50000*3 + 1050 - 750) * (1 - 0.002*3/3) = 150300 * 0.998 =
        // 149999.4. The check multiplies the core and casing outputs by 3.0 and compares the total
        // with this.
        double expected=(50000*3.0+1050-750)*(1.0-0.002*3.0/3.0);
        h.m_246336_(Math.abs((s.core()+s.casing())*3.0-expected)<1.0e-6, "Internal transfer conserves heat; only cooling and passive loss remove it");
        // Both runs start from zero heat. The inputs and last arguments follow each size's
        // parameters (5,3 against 13,40), so heat input is scaled to the shell instead of being
        // equal.
        NovaThermodynamics.Step compact=NovaThermodynamics.step(0,0,1050,0,NovaThermodynamics.mass(5,3),3.0);
        NovaThermodynamics.Step large=NovaThermodynamics.step(0,0,14000,0,NovaThermodynamics.mass(13,40),40.0);
        h.m_246336_(large.core()<compact.core(), "Larger shell heats more slowly at full relative power");
        compact=NovaThermodynamics.step(25000,25000,0,0,NovaThermodynamics.mass(5,3),3.0); large=NovaThermodynamics.step(25000,25000,0,0,NovaThermodynamics.mass(13,40),40.0);
        h.m_246336_(large.core()>compact.core(), "Larger shell cools more slowly");
        double[] finalTemps=new double[3];
        // Runs three 15000-step simulations from cold with a fixed 350 input. The removal term is
        // 250 * cooling * min(2, core/25000), so cooling 0 is dry, 1 is nominal and 2 doubles it.
        // Each run stores its final casing value, not its core value.
        for(int cooling=0;cooling<3;cooling++){double core=0,casing=0;for(int i=0;i<15000;i++){NovaThermodynamics.Step step=NovaThermodynamics.step(core,casing,350.0,250.0*cooling*Math.min(2.0,core/25000.0),1.0,1.0);core=step.core();casing=step.casing();}finalTemps[cooling]=casing;}
        h.m_246336_(finalTemps[0]>40000 && finalTemps[1]>20000 && finalTemps[1]<28000, "Dry and nominal cooling diverge naturally");
        h.m_246336_(NovaThermodynamics.efficiency(finalTemps[2])<NovaThermodynamics.efficiency(finalTemps[1]), "Overcooling lowers electrical efficiency");
        // The meltdown chance is exactly 0 at 44999, 0.001 at 45000, and within 1e-10 of 0.05 at
        // 50000.
        h.m_246336_(NovaThermodynamics.meltdownChance(44999)==0.0&&NovaThermodynamics.meltdownChance(45000)==0.001&&Math.abs(NovaThermodynamics.meltdownChance(50000)-0.05)<1.0e-10, "Existing meltdown thresholds retained"); h.m_177412_(); }
    /**
     * At 1% power the controller runs ten ticks and is saved and reloaded after the third. Ten
     * ticks must use exactly 6 fuel and add 3 waste, so a fraction of a unit per tick has to carry
     * across the reload.
     */
    @GameTest(m_177046_="control_test") public static void fractionalPowerPersists(GameTestHelper h){NovaReactorControllerEntity r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);r.setConfiguredPower(1);int fuel=r.getInternalFuel(),waste=r.getInternalWaste();for(int i=0;i<10;i++){r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());if(i==2){CompoundTag tag=r.m_187482_();r.m_142466_(tag);r.forceStructureCheck();}}
        h.m_246336_(fuel-r.getInternalFuel()==6&&r.getInternalWaste()-waste==3, "1% power survives reload without rounding loss");r.setConfiguredPower(0);fuel=r.getInternalFuel();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(fuel==r.getInternalFuel(), "Zero percent stops fuel");h.m_177412_();}
    /**
     * Each power level starts from the same saved baseline, so results do not accumulate between
     * levels. Fuel use grows as 6 per percent over ten ticks, so 50% must burn 300 fuel and add
     * 150 waste.
     */
    @GameTest(m_177046_="control_test") public static void allPowerSettingsAndMenuSync(GameTestHelper h){NovaReactorControllerEntity r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);CompoundTag baseline=r.m_187482_();for(int power=0;power<=100;power++){r.m_142466_(baseline);r.forceStructureCheck();r.setConfiguredPower(power);int fuel=r.getInternalFuel(),waste=r.getInternalWaste();for(int i=0;i<10;i++)r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(fuel-r.getInternalFuel()==6*power&&r.getInternalWaste()-waste==3*power,"Proportional fuel/waste at "+power+" percent");}
        // The 49 data slots start at 640000000, a value wider than 16 bits. Slots 0 to 3 then hold
        // the low and high 32-bit halves of an energy value and a maximum, both above the int
        // range.
        Player player=h.m_177368_();SimpleContainerData data=new SimpleContainerData(49);NovaReactorMenu menu=new NovaReactorMenu(1,player.m_150109_(),r,data);long value=230123456789L,max=400000000000L;int[] values=new int[data.m_6499_()];java.util.Arrays.fill(values,640000000);values[0]=(int)value;values[1]=(int)(value>>>32);values[2]=(int)max;values[3]=(int)(max>>>32);
        // Each int is sent as two shorts, the low 16 bits at index 2i and the high 16 bits at
        // 2i+1, so the menu must rebuild full ints from pairs and then join slot pairs into the
        // long energy values.
        for(int i=0;i<values.length;i++){menu.m_7511_(i*2,(short)values[i]);menu.m_7511_(i*2+1,(short)(values[i]>>>16));h.m_246336_(data.m_6413_(i)==values[i],"Full-width menu field "+i);}h.m_246336_(menu.getEnergyStored()==value&&menu.getMaxEnergyStored()==max,"GUI preserves long energy values");
        // Action 2 is tried first from 30 blocks away on x and then from the controller block's
        // centre. Action 999 is tried in between, so each rejection is checked before the valid
        // call.
        player.m_6034_(r.m_58899_().m_123341_()+30,r.m_58899_().m_123342_(),r.m_58899_().m_123343_());h.m_246336_(!menu.m_6366_(player,2)&&!r.isScrammed(),"Out-of-range client cannot issue SCRAM");player.m_6034_(r.m_58899_().m_123341_()+.5,r.m_58899_().m_123342_()+.5,r.m_58899_().m_123343_()+.5);h.m_246336_(!menu.m_6366_(player,999),"Unknown action rejected");h.m_246336_(menu.m_6366_(player,2)&&r.isScrammed(),"Valid server-authorized SCRAM accepted");h.m_177412_();}
    /**
     * One normal tick builds up heat and energy first, so the values recorded after SCRAM are not
     * zero.
     */
    @GameTest(m_177046_="control_test") public static void emergencyShutdownAndCooling(GameTestHelper h){NovaReactorControllerEntity r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());r.scram();int fuel=r.getInternalFuel(),coolant=r.getInternalCoolant(),heat=r.getCoreHeat();long energy=r.getLongEnergyStored();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());
        // After the latch survives a reload and is reset, the saved heat is raised to 43000 in
        // both coreHeat and PreciseCore. The next tick must trip before any fuel is burned, and a
        // reset must be refused while hot. A threshold of 999999 must come back as 49000.
        h.m_246336_(r.getInternalFuel()==fuel&&!r.isControlActive(),"SCRAM immediately stops reaction");h.m_246336_(r.getInternalCoolant()<coolant&&r.getCoreHeat()<heat&&r.getCoreHeat()>0,"Cooling continues without erasing residual heat");h.m_246336_(r.getLongEnergyStored()>energy,"Residual generation continues");CompoundTag saved=r.m_187482_();r.m_142466_(saved);r.forceStructureCheck();h.m_246336_(r.isScrammed(),"Latch persists");h.m_246336_(r.resetScram(),"Safe manual reset allowed");saved=r.m_187482_();saved.m_128405_("coreHeat",43000);saved.m_128347_("PreciseCore",43000.0);r.m_142466_(saved);r.forceStructureCheck();r.setControlActive(true);fuel=r.getInternalFuel();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(r.isScrammed()&&fuel==r.getInternalFuel()&&!r.resetScram(),"Automatic trip precedes fuel burn; hot restart rejected");r.setAutoScram(false);r.setScramThreshold(999999);saved=r.m_187482_();r.m_142466_(saved);h.m_246336_(!r.isAutoScram()&&r.getScramThreshold()==49000,"Safety settings persist and clamp");h.m_177412_();}
    /**
     * A 5-wide reactor with four fuel columns counts only 3.0 controllable units, so one tick
     * burns 60 fuel. The coolant channels in the 3x3x3 box around the offset centre are then
     * replaced with the Blocks.f_50016_ state, and the structure check must reject the reactor.
     */
    @GameTest(m_177046_="control_test") public static void surplusColumnsAndNoCoolant(GameTestHelper h){NovaReactorControllerEntity r=EnergyRebalanceGameTests.build(h,5,4);EnergyRebalanceGameTests.ready(r);h.m_246336_(r.layout().fuelColumns==4&&r.controllableUnits()==3.0,"Structural limit caps four installed columns at three");int fuel=r.getInternalFuel();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(fuel-r.getInternalFuel()==60&&r.getLongEnergyStored()<=48000000L,"Surplus burns no extra fuel and creates no extra FE");BlockPos center=r.m_58899_().m_122020_(2);for(BlockPos p:BlockPos.m_121940_(center.m_7918_(-1,-1,-1),center.m_7918_(1,1,1)))if(h.m_177100_().m_8055_(p).m_60713_(net.soltatra.chaosmod.block.ModBlocks.NOVA_COOLANT_CHANNEL.get()))h.m_177100_().m_7731_(p,net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(),2);r.forceStructureCheck();h.m_246336_(!r.isAssembled(),"Missing structural coolant invalidates reactor");r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_177412_();}
    /**
     * Adds a casing layer two blocks above the centre and a control rod beside it, building a
     * shape that the legacy rules accept and the layout reports as not filled.
     */
    @GameTest(m_177046_="control_test") public static void oldSaveMigration(GameTestHelper h){NovaReactorControllerEntity r=EnergyRebalanceGameTests.build(h,5,3);EnergyRebalanceGameTests.ready(r);BlockPos center=r.m_58899_().m_122020_(2);for(BlockPos p:BlockPos.m_121940_(center.m_7918_(-1,2,-1),center.m_7918_(1,2,1)))h.m_177100_().m_7731_(p,net.soltatra.chaosmod.block.ModBlocks.MACHINE_CASING.get().m_49966_(),2);h.m_177100_().m_7731_(center.m_122029_(),net.soltatra.chaosmod.block.ModBlocks.NOVA_CONTROL_ROD.get().m_49966_(),2);
        // Marks the tag as thermodynamics version 1, drops LegacyFingerprint and forces
        // isAssembled. Loading it must keep the reactor assembled under the older layout rules.
        CompoundTag saved=r.m_187482_();saved.m_128405_("ThermodynamicsVersion",1);saved.m_128473_("LegacyFingerprint");saved.m_128379_("isAssembled",true);r.m_142466_(saved);r.forceStructureCheck();h.m_246336_(r.isAssembled() && !r.layout().filled,"Previous spatial save retains its original layout rules");
        // Re-saving and loading again must keep the legacy state. Changing one block in the legacy
        // shape must then make the current rules apply, which rejects the reactor.
        saved=r.m_187482_();r.m_142466_(saved);r.forceStructureCheck();h.m_246336_(r.isAssembled() && !r.layout().filled,"Migration persists across saves");BlockPos changed=center.m_7918_(-1,-1,-1);h.m_177100_().m_7731_(changed,net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(),2);r.forceStructureCheck();h.m_246336_(!r.isAssembled(),"Edited legacy reactor must comply with new rules");
        // A 3-wide reactor with parameter 1 must assemble on its own, report an integrated layout
        // and count 1.0 controllable unit.
        r=EnergyRebalanceGameTests.build(h,3,1);h.m_246336_(r.isAssembled()&&r.layout().integrated&&r.controllableUnits()==1.0,"Original compact reactor needs no new internals");h.m_177412_();}
    /**
     * Four 13-wide reactors with parameter 40 are stacked 16 blocks apart from y=100 and ticked
     * 400 times each. The layout is compared by reference, so an unchanged structure must return
     * the same object every tick. The elapsed time is only logged, never checked.
     */
    @GameTest(m_177046_="control_test",m_177042_=300) public static void cachedLargeReactorSimulation(GameTestHelper h){ArrayList<NovaReactorControllerEntity> reactors=new ArrayList<>();ArrayList<NovaReactorLayout> snapshots=new ArrayList<>();for(int i=0;i<4;i++){NovaReactorControllerEntity r=EnergyRebalanceGameTests.buildAt(h,13,40,h.m_177449_(new BlockPos(6,100+i*16,6)));EnergyRebalanceGameTests.ready(r);reactors.add(r);snapshots.add(r.layout());}long start=System.nanoTime();for(int tick=0;tick<400;tick++)for(int i=0;i<reactors.size();i++){NovaReactorControllerEntity r=reactors.get(i);r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(snapshots.get(i)==r.layout(),"Unchanged geometry reuses spatial graph across ticks");h.m_246336_(r.getLongEnergyStored()<=r.getLongMaxEnergyStored(),"Long buffer never overflows");}LogUtils.getLogger().info("Nova benchmark: four loaded 13-cube reactors, 400 ticks each, {} ms",(System.nanoTime()-start)/1.0e6);h.m_177412_();}
}
