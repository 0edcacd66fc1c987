package com.lanvitor.ccn.mixin.compat.client;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Compatibility with {@code ContractorScreen.refreshMarketDetails}: a selection index that no longer
 * fits the offer list is clamped to the first offer instead of throwing
 * {@code IndexOutOfBoundsException}.
 */
@Mixin(targets = "io.github.ildimas.createdelivery.client.gui.ContractorScreen", remap = false)
public abstract class ContractorScreenMixin {

    /**
     * Every List.get(int) call in refreshMarketDetails is routed here; require = 0 lets the mixin
     * load without error when no such call is found.
     */
    @Redirect(method = "refreshMarketDetails", at = @At(value = "INVOKE", target = "Ljava/util/List;get(I)Ljava/lang/Object;"), remap = false, require = 0)
    private Object ccn$selectionInRange(List<?> offers, int index) {
        // An empty list has no first offer to clamp to, so it keeps the original call.
        if ((index >= 0 && index < offers.size()) || offers.isEmpty()) {
            return offers.get(index); // in range, or empty: the call is left as it was
        }
        return offers.get(0); // stale index -> clamp so the render thread doesn't throw
    }
}
