/*
 * Client-side screen for a reactor menu. It is a 336x266 panel with four tab buttons that pick
 * which page of rows and bars m_7286_ draws, and a right-hand column whose buttons send numeric
 * ids to the menu. m_88315_ draws hover tooltips on top. The fields tab and thermalDetails are set
 * by the tab and details buttons, and both the drawing code and updateButtons read them.
 * updateButtons works out labels, visibility and enabled state from the menu's values. It runs
 * once after the buttons are built and again from m_181908_, so the buttons follow the menu each
 * time that method runs.
 */
package net.soltatra.chaosmod.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class NovaReactorScreen extends AbstractContainerScreen<NovaReactorMenu> {
    /**
     * Index of the page shown, from 0 to 3 in the order of the names array in m_7856_. Only the
     * tab buttons change it, and the switch in m_7286_ has no default case.
     */
    private int tab;
    /**
     * When true, the thermal page draws its detail rows instead of its summary rows. The details
     * button flips it.
     */
    private boolean thermalDetails;
    private Button details;
    private final List<Button> tabs = new ArrayList<>();
    private Button run, reset, automatic, wasteMode;

    public NovaReactorScreen(NovaReactorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 336;
        f_97727_ = 266;
    }

    private static Component text(String key, Object... arguments) {
        return Component.m_237110_("gui.chaosmod.nova." + key, arguments);
    }

    private static String fe(long value) {
        return EnergyDisplay.format(value);
    }

    /**
     * Shortens a number by thousands with two decimals. For example, 1,234,567 is divided twice to
     * 1.234567 and becomes "1.23M". Below 1,000 the raw integer is returned. A negative input
     * clamps number to 0, so it also returns the raw value. The loop stops at "E", which is enough
     * for the long range: Long.MAX_VALUE gives about "9.22E".
     */
    private static String quantity(long value) {
        String[] units = {"", "k", "M", "G", "T", "P", "E"};
        double number = Math.max(0, value);
        int suffix = 0;
        while (number >= 1_000 && suffix < units.length - 1) {
            number /= 1_000;
            suffix++;
        }
        return suffix == 0 ? Long.toString(value) : String.format(Locale.ROOT, "%.2f%s", number, units[suffix]);
    }

    // Sends the given button id to the server-side menu
    private Button action(String name, int id, int x, int y, int width) {
        // Each button is 18 pixels tall and placed at an offset from f_97735_ and f_97736_.
        // Callers keep the result in a field when updateButtons must relabel or enable that button
        // later.
        return m_142416_(Button.m_253074_(text(name),
                b -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id)).m_252987_(f_97735_ + x, f_97736_ + y, width, 18).m_253136_());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        f_97731_ = 10_000;
        f_97729_ = 10_000;
        String[] names = {"overview", "thermal", "resources", "structure"};
        // Cleared so that running m_7856_ again does not keep buttons from an earlier call in the
        // list that updateButtons loops over.
        tabs.clear();
        for (int i = 0; i < names.length; i++) {
            // Copied into a variable per loop pass because the lambda needs an effectively final
            // value. The tab buttons are 80 pixels apart and 78 wide.
            int selected = i;
            tabs.add(m_142416_(Button.m_253074_(text(names[i]), b -> {
                tab = selected;
                updateButtons();
            }).m_252987_(f_97735_ + 8 + i * 80, f_97736_ + 24, 78, 18).m_253136_()));
        }

        // Ids 0/1 and 5/6 are two separate minus/plus pairs, placed beside the power value (y 69)
        // and the trip value (y 200) that m_7286_ draws.
        action("minus", 0, 232, 64, 24);
        action("plus", 1, 304, 64, 24);
        run = action("start", 7, 232, 87, 96);
        action("scram", 2, 232, 110, 96);
        reset = action("reset", 3, 232, 133, 96);
        automatic = action("auto_on", 4, 232, 156, 96);
        action("minus", 5, 232, 195, 24);
        action("plus", 6, 304, 195, 24);
        // Unlike the action buttons, this one sends nothing to the menu. It only flips a local
        // field and refreshes the buttons.
        details = m_142416_(Button.m_253074_(text("details"), b -> {
            thermalDetails = !thermalDetails;
            updateButtons();
        }).m_252987_(f_97735_ + 176, f_97736_ + 182, 48, 18).m_253136_());
        wasteMode = action("waste_internal", 8, 8, 161, 164);
        // Called last, so that run, reset, automatic, details and wasteMode are all assigned. The
        // labels given above are replaced here straight away.
        updateButtons();
    }

    private void updateButtons() {
        for (int i = 0; i < tabs.size(); i++) {
            // The selected tab's button gets f_93623_ set to false, and every other tab button
            // gets true.
            tabs.get(i).f_93623_ = i != tab;
        }
        if (details != null) {
            details.f_93624_ = tab == 1;
            details.m_93666_(text(thermalDetails ? "back" : "details"));
        }
        if (wasteMode != null) {
            wasteMode.f_93624_ = tab == 2;
            wasteMode.m_93666_(text(f_97732_.metric(85) == 1
                    ? "waste_external" : "waste_internal"));
        }
        // run, reset and automatic are assigned together in m_7856_, so checking run alone covers
        // all three.
        if (run == null) {
            return;
        }
        run.m_93666_(text(f_97732_.isActive() ? "stop" : "start"));
        // && binds tighter than ||. The button is enabled while the reactor is active, or else
        // only when metric 32 is 0, the structure is assembled and there is internal fuel.
        run.f_93623_ = f_97732_.isActive() || f_97732_.metric(32) == 0
                && f_97732_.isAssembled() && f_97732_.getInternalFuel() > 0;
        // The tooltip appears only when the reactor is inactive and has no fuel. Passing null
        // removes it again.
        run.m_257544_(f_97732_.isActive() || f_97732_.getInternalFuel() > 0
                ? null : Tooltip.m_257550_(text("requires_fuel")));
        // Needs metric 32 to be 1 and both the core heat and the casing heat below 35,000.
        reset.f_93623_ = f_97732_.metric(32) == 1
                && f_97732_.getCoreHeat() < 35_000 && f_97732_.getCasingHeat() < 35_000;
        automatic.m_93666_(text(f_97732_.metric(33) == 1 ? "auto_on" : "auto_off"));
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        updateButtons();
    }

    @Override
    protected void m_7286_(GuiGraphics g,float partialTicks,int mouseX,int mouseY){
        int x=f_97735_,y=f_97736_;
        g.m_280509_(x,y,x+f_97726_,y+f_97727_,0xFF292630);
        g.m_280509_(x+2,y+2,x+f_97726_-2,y+f_97727_-2,0xFFB5B0C1);
        // This left panel holds the rows and bars drawn at x+13 with width 202. The next panel
        // holds the control column.
        g.m_280509_(x+7,y+47,x+222,y+149,0xFF302D39);
        g.m_280509_(x+227,y+47,x+329,y+230,0xFF484351);
        g.m_280614_(f_96547_,text("title"),x+9,y+8,0x25212C,false);
        // Each slot gets an 18x18 dark frame with a 16x16 fill inside it.
        for(Slot slot:f_97732_.f_38839_){
            g.m_280509_(x+slot.f_40220_-1,y+slot.f_40221_-1,x+slot.f_40220_+17,y+slot.f_40221_+17,0xFF36313E);
            g.m_280509_(x+slot.f_40220_,y+slot.f_40221_,x+slot.f_40220_+16,y+slot.f_40221_+16,0xFF797184);
        }
        g.m_280653_(f_96547_,text("power"),x+280,y+51,0xFFFFFF);
        g.m_280137_(f_96547_,f_97732_.getConfiguredPower()+"%",x+280,y+69,0x69E4D0);
        g.m_280653_(f_96547_,text("trip"),x+280,y+181,0xFFFFFF);
        // Integer division truncates, so 45,678 shows as "45k".
        g.m_280137_(f_96547_,f_97732_.metric(34)/1000+"k",x+280,y+200,0xFFCE77);
        // The key is built from metric 38. The colour turns 0xFF7676 when metric 32 is 1, the same
        // condition that enables reset.
        g.m_280653_(f_96547_,text("state_"+f_97732_.metric(38)),x+280,y+219,
                f_97732_.metric(32)==1?0xFF7676:0xFFFFFF);
        switch(tab){
            case 0->overview(g);
            case 1->thermal(g);
            case 2->resources(g);
            case 3->structure(g);
        }
    }

    // Draws a label on the left and a value right-aligned, scaled down if they don't fit
    private void row(GuiGraphics g,int line,String key,String value){
        // Rows start 54 pixels below the top and are 11 apart, so row 7 sits at 131.
        int y=f_97736_+54+line*11;
        String label=text(key).getString();
        int width=f_96547_.m_92895_(label)+f_96547_.m_92895_(value)+8;
        // Shrinks only when label plus value plus an 8-pixel gap exceed 202. For example, widths
        // 150 and 80 give 238, so the scale is about 0.849.
        float scale=Math.min(1f,202f/Math.max(1,width));
        // Pushing and popping keeps this translation and scale from affecting later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_+13,y,0);
        g.m_280168_().m_85841_(scale,scale,1f);
        g.m_280056_(f_96547_,label,0,0,0xC5BDCF,false);
        // The x position is in scaled space: 202/scale minus the value width puts the value's
        // right edge at 202 on screen. At scale 0.849 with a value width of 80, that is about 238
        // - 80 = 158.
        g.m_280056_(f_96547_,value,(int)(202f/scale)-f_96547_.m_92895_(value),0,0xFFFFFF,false);
        g.m_280168_().m_85849_();
    }

    private void bar(GuiGraphics g,int top,long value,long maximum,int color){
        int x=f_97735_+13;
        g.m_280509_(x,f_97736_+top,x+202,f_97736_+top+5,0xFF17151E);
        // The fraction is clamped to 0..1 and a maximum of 0 or less gives an empty bar. For
        // example, 25,000 of 50,000 gives 101 pixels.
        int width=maximum<=0?0:(int)Math.round(202d*Math.max(0,Math.min(1,value/(double)maximum)));
        g.m_280509_(x,f_97736_+top,x+width,f_97736_+top+5,color);
    }

    private void overview(GuiGraphics g){
        row(g,0,"dimensions",f_97732_.getReactorSize()+"³");
        row(g,1,"generation",fe(f_97732_.getGenerationRate())+"/t");
        row(g,2,"structural",fe(f_97732_.getMaximumGeneration())+"/t");
        row(g,3,"installed",fe(f_97732_.largeMetric(13))+"/t");
        row(g,4,"controllable",fe(f_97732_.largeMetric(14))+"/t");
        row(g,5,"exported",fe(f_97732_.largeMetric(11))+"/t");
        row(g,6,"energy",fe(f_97732_.getEnergyStored())+" / "+fe(f_97732_.getMaxEnergyStored()));
        // The bar sits at y 137 to 142. m_88315_ shows the exact energy tooltip over y 135 to 147
        // on this tab.
        bar(g,137,f_97732_.getEnergyStored(),f_97732_.getMaxEnergyStored(),0xFF57DDBF);
    }

    private void thermal(GuiGraphics g){
        if(!thermalDetails){
            row(g,0,"core",f_97732_.getCoreHeat()+" K");
            row(g,1,"casing",f_97732_.getCasingHeat()+" K");
            row(g,2,"heat",f_97732_.metric(30)+" H/t");
            row(g,3,"cool_actual",f_97732_.metric(29)+" H/t");
            // Metrics 46 and 47 are shown divided by 100, so 1234 prints as "12.34". %+ forces a
            // sign on the net value.
            row(g,4,"passive",String.format(Locale.ROOT,"%.2f H/t",f_97732_.metric(46)/100d));
            row(g,5,"net",String.format(Locale.ROOT,"%+.2f H/t",f_97732_.metric(47)/100d));
            // Any value within plus or minus 5 (0.05 as displayed) counts as stable. Otherwise the
            // sign picks heating or cooling.
            row(g,6,"trend",text(Math.abs(f_97732_.metric(47)) <= 5
                    ? "stable" : f_97732_.metric(47) > 0
                    ? "heating" : "cooling").getString());
            row(g,7,"utilization",f_97732_.metric(48)+"%");
            // The bar is measured against a fixed 50,000 and turns 0xFFEF6B62 from 40,000.
            bar(g,143,f_97732_.getCoreHeat(),50_000,f_97732_.getCoreHeat()>=40_000?0xFFEF6B62:0xFFE9AC59);
            return;
        }
        row(g,0,"core",f_97732_.getCoreHeat()+" K");
        row(g,1,"casing",f_97732_.getCasingHeat()+" K");
        // A fixed text, not read from the menu.
        row(g,2,"ideal","25,000 K");
        row(g,3,"cool_capacity",f_97732_.metric(28)+" H/t");
        row(g,4,"cool_actual",f_97732_.metric(29)+" H/t");
        row(g,5,"heat",f_97732_.metric(30)+" H/t");
        row(g,6,"thermal_eff",f_97732_.getThermalEfficiency()+"%");
        row(g,7,"mass",String.format(Locale.ROOT,"%.2f",f_97732_.metric(37)/100d));
        bar(g,143,f_97732_.getCoreHeat(),50_000,f_97732_.getCoreHeat()>=40_000?0xFFEF6B62:0xFFE9AC59);
    }

    private void resources(GuiGraphics g){
        row(g,0,"fuel",quantity(f_97732_.getInternalFuel())+" / "+quantity(f_97732_.getMaxInternalFuel()));
        row(g,1,"fuel_rate",f_97732_.getFuelConsumptionRate()+"/t");
        bar(g,76,f_97732_.getInternalFuel(),f_97732_.getMaxInternalFuel(),0xFFE5BC61);

        row(g,3,"coolant",quantity(f_97732_.getInternalCoolant())+" / "+quantity(f_97732_.getMaxInternalCoolant()));
        row(g,4,"coolant_rate",f_97732_.getCoolantConsumptionRate()+"/t");
        bar(g,109,f_97732_.getInternalCoolant(),f_97732_.getMaxInternalCoolant(),0xFF64C8E9);

        row(g,6,"waste",quantity(f_97732_.getInternalWaste())+" / "+quantity(f_97732_.getMaxInternalWaste()));
        // Unlike the other rows, this rate is printed raw with " mB/t" and is not shortened by
        // quantity.
        row(g,7,"waste_rate",f_97732_.largeMetric(10)+" mB/t");
        bar(g,143,f_97732_.getInternalWaste(),f_97732_.getMaxInternalWaste(),0xFFB994DE);
    }

    private void structure(GuiGraphics g){
        row(g,0,"dimensions",f_97732_.getReactorSize()+" x "+f_97732_.getReactorSize()+" x "+f_97732_.getReactorSize());
        row(g,1,"interior",f_97732_.largeMetric(12)+" blocks");
        row(g,2,"columns",Integer.toString(f_97732_.metric(22)));
        row(g,3,"fuel_blocks",Integer.toString(f_97732_.metric(42)));
        row(g,4,"controls",Integer.toString(f_97732_.metric(24)));
        row(g,5,"coolant_volume",Integer.toString(f_97732_.metric(23)));
        row(g,6,"active_segments",Long.toString(f_97732_.largeMetric(15)));
        // isAssembled wins first. After that, metric 86 equal to 1 or 3 picks its own label, and
        // any other value reads as invalid.
        row(g,7,"structure_state",text(f_97732_.isAssembled() ? "valid"
                : f_97732_.metric(86) == 1 ? "validating"
                : f_97732_.metric(86) == 3 ? "unloaded" : "invalid").getString());
    }

    @Override
    public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partialTick){
        // Order matters here: background first, then super, then the extra text and tooltips
        // below, and m_280072_ last.
        this.m_280273_(g); super.m_88315_(g,mouseX,mouseY,partialTick);
        int warnings=f_97732_.metric(35);
        if(tab==0){g.m_280614_(f_96547_,text("efficiency"),f_97735_+13,f_97736_+155,0x37313F,false);
            g.m_280056_(f_96547_,f_97732_.metric(39)+"%",f_97735_+125,f_97736_+155,0x37313F,false);}
        // Shown only while metric 86 is 1, the same value that the structure page labels
        // "validating".
        if(tab==3&&f_97732_.metric(86)==1){
            g.m_280614_(f_96547_,text("validation_progress",f_97732_.largeMetric(16),
                    f_97732_.largeMetric(17)),f_97735_+13,f_97736_+166,0x37313F,false);
        }
        if(warnings!=0){g.m_280614_(f_96547_,text("warnings"),f_97735_+178,f_97736_+155,0x943A17,false);
            if(mouseX>=f_97735_+175&&mouseX<f_97735_+224&&mouseY>=f_97736_+152&&mouseY<f_97736_+177){
                // Each set bit of the warning mask has its own tooltip line
                java.util.ArrayList<Component>lines=new java.util.ArrayList<>();
                // Only bits 0 to 7 are read, so higher bits are ignored. For example, warnings = 5
                // sets bits 0 and 2 and gives warning_0 and warning_2.
                for(int i=0;i<8;i++)if((warnings&(1<<i))!=0)lines.add(text("warning_"+i));
                g.m_280666_(f_96547_,lines,mouseX,mouseY);
            }
        }
        if(mouseX>=f_97735_+13&&mouseX<=f_97735_+215&&mouseY>=f_97736_+135&&mouseY<=f_97736_+147&&tab==0)
            g.m_280557_(f_96547_,Component.m_237113_(f_97732_.getEnergyStored()+" / "+f_97732_.getMaxEnergyStored()+" FE"),mouseX,mouseY);
        if(tab==1&&!thermalDetails&&mouseX>=f_97735_+13&&mouseX<=f_97735_+215){
            // Maps mouseY to a row index. For example, 100 pixels below the top gives (100-54)/11
            // = 4, the passive row. The range check limits help to rows 4 to 7.
            int line=(mouseY-f_97736_-54)/11;
            if(mouseY>=f_97736_+98&&mouseY<f_97736_+142&&line>=4&&line<=7)
                g.m_280666_(f_96547_,List.of(text("thermal_help_"+line)),mouseX,mouseY);
        }
        this.m_280072_(g,mouseX,mouseY);
    }
}
