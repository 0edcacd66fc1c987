// Stand-in for Create: Delivery Required's ContractOffer: one generated offer (what is asked, how many, the reward).
package io.github.ildimas.createdelivery.contract;

public record ContractOffer(String requestedItemId, int requestedCount, int rewardSpurs, int pricePerPiece) {
    public ContractOffer withRequestedCount(int count) {
        return new ContractOffer(requestedItemId, count, rewardSpurs, pricePerPiece);
    }

    public ContractOffer withRewardSpurs(int reward) {
        return new ContractOffer(requestedItemId, requestedCount, reward, pricePerPiece);
    }

    public ContractOffer withPricePerPiece(int price) {
        return new ContractOffer(requestedItemId, requestedCount, rewardSpurs, price);
    }
}
