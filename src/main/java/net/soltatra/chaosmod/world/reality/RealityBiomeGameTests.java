/*
 * Checks that RealityBiomeSource spreads each region over a bounded number of chaosmod biomes and
 * still works with a one-biome palette.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.HashSet;
import java.util.List;

import net.soltatra.chaosmod.world.biome.RealityBiomeSource;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod") @PrefixGameTestTemplate(false)
public final class RealityBiomeGameTests {
  @GameTest(m_177046_="control_test") public static void expandedBiomeDiversity(GameTestHelper h) {
    // Keeps the registry entries whose id namespace is chaosmod, so the palette follows whatever
    // biomes the loaded data provides.
    List<Holder<Biome>> biomes=h.m_177100_().m_9598_().m_175515_(Registries.f_256952_).m_203611_().filter(b->b.m_205785_().m_135782_().m_135827_().equals("chaosmod")).map(b->(Holder<Biome>)b).toList();
    RealityBiomeSource source=new RealityBiomeSource(123456789L,biomes);
    for(int region=0; region<8; region++) { HashSet<Object> distinct=new HashSet<>();
      // Samples a 32 by 32 grid, every 1536 blocks, inside each 50000-block region along x. Block
      // coordinates are divided by 4 before the lookup, with 20 as the second argument.
      for(int x=256; x<49_000; x+=1_536) for(int z=256; z<49_000; z+=1_536) distinct.add(source.m_203407_((region*50_000+x)/4,20,z/4,null));
      h.m_246336_(distinct.size()>=4 && distinct.size()<=10,"Region uses 4 to 10 distinct biomes"); }
    RealityBiomeSource single=new RealityBiomeSource(0L,biomes.subList(0,1));
    h.m_246336_(single.m_203407_(0,0,0,null).equals(biomes.get(0)),"Small datapack palettes remain valid"); h.m_177412_(); }
}
