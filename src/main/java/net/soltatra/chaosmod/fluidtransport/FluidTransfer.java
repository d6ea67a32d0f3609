/*
 * Moves fluid from one tank of a source handler into a destination in a single call. A cursor per
 * source handler, kept in a shared weak map, picks the first tank to probe. The first tank whose
 * simulated drain and fill both succeed fixes the fluid and amount. The drain and fill are then
 * executed, and whatever was drained but not inserted is handed back through refund.
 */
package net.soltatra.chaosmod.fluidtransport;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** Moves fluid from one source tank into a destination, choosing the tank by a bounded round-robin probe. */
public final class FluidTransfer {
    /**
     * Limits probes per call; the cursor lets later calls reach further tanks.
     */
    private static final int MAX_TANK_PROBES = 64;
    /**
     * Weak keys drop cursors for handlers no longer referenced elsewhere, and the synchronized
     * wrapper guards concurrent access.
     */
    private static final Map<IFluidHandler, Integer> NEXT_TANK = Collections.synchronizedMap(new WeakHashMap<>());

    private FluidTransfer() {}

    /**
     * Caps extraction at what the destination accepts, then returns anything the destination did not take to the
     * source, handing whatever the source refuses to {@code recovery}.
     */
    public static int move(IFluidHandler source, IFluidHandler destination, int maximum, Consumer<FluidStack> recovery) {
        Objects.requireNonNull(recovery);
        if (source == destination || maximum <= 0)
            return 0;

        int tanks = Math.max(0, source.getTanks());
        if (tanks == 0)
            return 0;
        // floorMod keeps a stale cursor in range: cursor 5 with 3 tanks starts at 2.
        int first = Math.floorMod(NEXT_TANK.getOrDefault(source, 0), tanks);
        FluidStack plan = FluidStack.EMPTY;
        int planned = 0;
        int probes = Math.min(tanks, MAX_TANK_PROBES);
        for (int offset = 0; offset < probes; offset++) {
            int index = (int) (((long) first + offset) % tanks);
            // The cursor moves past every probed tank, empty or refused, so the next call resumes
            // after this one.
            NEXT_TANK.put(source, index == tanks - 1 ? 0 : index + 1);
            FluidStack stored = source.getFluidInTank(index);
            if (stored.isEmpty())
                continue;

            FluidStack requested = stored.copy();
            requested.setAmount(Math.min(maximum, requested.getAmount()));
            FluidStack extractable = source.drain(requested, IFluidHandler.FluidAction.SIMULATE);
            // A simulated drain of a different fluid skips the tank.
            if (extractable.isEmpty() || !extractable.isFluidEqual(requested))
                continue;

            requested.setAmount(Math.min(requested.getAmount(), extractable.getAmount()));
            int accepted = Math.max(0, Math.min(requested.getAmount(), destination.fill(requested.copy(), IFluidHandler.FluidAction.SIMULATE)));
            if (accepted > 0) {
                plan = requested;
                planned = accepted;
                break;
            }
        }
        if (planned == 0)
            return 0;

        FluidStack request = plan.copy();
        request.setAmount(planned);
        FluidStack extracted = source.drain(request, IFluidHandler.FluidAction.EXECUTE);
        if (extracted.isEmpty())
            return 0;
        extracted = extracted.copy();
        // A mismatched drain moves nothing, and all of it is refunded.
        if (!extracted.isFluidEqual(request)) {
            refund(source, extracted, recovery);
            return 0;
        }

        int extractedMoveable = Math.min(planned, extracted.getAmount());
        FluidStack insertion = extracted.copy();
        insertion.setAmount(extractedMoveable);
        int inserted = Math.max(0, Math.min(extractedMoveable, destination.fill(insertion, IFluidHandler.FluidAction.EXECUTE)));
        // What remains was drained but not inserted: 100 extracted and 70 inserted refunds 30.
        extracted.shrink(inserted);
        refund(source, extracted, recovery);
        return inserted;
    }

    private static void refund(IFluidHandler source, FluidStack remainder, Consumer<FluidStack> recovery) {
        if (remainder.isEmpty())
            return;
        // Whatever the source will not take back goes to recovery as a copy.
        int refunded = Math.max(0, Math.min(remainder.getAmount(), source.fill(remainder.copy(), IFluidHandler.FluidAction.EXECUTE)));
        remainder.shrink(refunded);
        if (!remainder.isEmpty())
            recovery.accept(remainder.copy());
    }
}
