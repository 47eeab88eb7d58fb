package com.beldezo.ios.main.util.billing;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The products the store reports as owned.
 */
public class BillingInventory {
    private final Set<String> ownedSkus;

    BillingInventory(List<String> ownedSkus) {
        this.ownedSkus = new HashSet<>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
