// Stand-in for Create: Delivery Required's DeliveryZonesSavedData: here only its delivery contract record.
package io.github.ildimas.createdelivery.delivery;

import java.util.UUID;

public final class DeliveryZonesSavedData {
    private DeliveryZonesSavedData() {}

    /** A placed contract: who placed it, the trade asked for, how many were delivered of how many, and the reward. */
    public record DeliveryContract(UUID owner, String requestedItemId, int deliveredCount, int requestedCount,
                                   int rewardSpurs) {
    }
}
