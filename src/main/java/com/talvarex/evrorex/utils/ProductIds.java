/*
 * Holds the Gold store product ids, alias constants that reuse those same strings, the plan codes
 * the payment dialogs use, and a set of the twelve product ids that isKnownProduct checks against.
 * Aliases add no new ids: each one equals a base constant, so a check by either name matches the
 * same product.
 */
package com.talvarex.evrorex.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Store product ids and plan codes of the Gold subscriptions. Several names are the same product
 * seen from different screens.
 */
public final class ProductIds {

    /**
     * Every base id is lowercase. isKnownProduct depends on this because it lowercases its input
     * before the lookup.
     */
    public static final String GOLD_MONTHLY = "gold_monthly";
    public static final String GOLD_YEARLY = "gold_yearly";
    public static final String GOLD_FAMILY_YEARLY = "gold_family_yearly";
    public static final String GOLD_PERSONAL_YEARLY = "gold_personal_yearly";
    public static final String GOLD_MONTHLY_TRIAL = "gold_monthly_trial";
    public static final String GOLD_YEARLY_TRIAL = "gold_yearly_trial";
    public static final String GOLD_MONTHLY_OFFER = "gold_monthly_offer";
    public static final String GOLD_YEARLY_OFFER = "gold_yearly_offer";
    public static final String GOLD_REFERRAL_MONTHLY = "gold_referral_monthly";
    public static final String GOLD_TAPJOY = "gold_tapjoy";
    public static final String GOLD_LITE = "gold_lite_monthly";
    public static final String GOLD_LITE_SECONDARY = "gold_lite_yearly";
    /**
     * LITE is left out of PRODUCTS, so isKnownProduct("lite") returns false.
     */
    public static final String LITE = "lite";

    /**
     * Each alias holds the same string as its base constant, so changing a base id changes every
     * alias that points at it.
     */
    public static final String GOLD = GOLD_MONTHLY;
    public static final String GOLD_DEFAULT = GOLD_MONTHLY;
    public static final String GOLD_ALTERNATE = GOLD_MONTHLY_OFFER;
    public static final String GOLD_OFFER = GOLD_MONTHLY_OFFER;
    public static final String GOLD_FREE_TRIAL = GOLD_MONTHLY_TRIAL;
    public static final String GOLD_PRICE_IDENTIFIER = GOLD_MONTHLY;
    public static final String GOLD_SKU = GOLD_MONTHLY;
    public static final String GOLD_SKU_2 = GOLD_YEARLY;
    public static final String GOLD_SKU_3 = GOLD_YEARLY_OFFER;
    public static final String TAPJOY_SKU = GOLD_TAPJOY;
    public static final String GOLD_LITE_PRIMARY = GOLD_LITE;
    public static final String GOLD_LITE_SKU = GOLD_LITE;
    public static final String GOLD_LITE_SKU_2 = GOLD_LITE_SECONDARY;
    public static final String goldMonthlyProductId = GOLD_MONTHLY;
    public static final String goldYearlyProductId = GOLD_YEARLY;
    public static final String goldFamilyProductId = GOLD_FAMILY_YEARLY;
    public static final String goldYearFamily = GOLD_FAMILY_YEARLY;

    /** Plan codes, as the payment dialogs name them. */
    public static final String GOLD_PLAN = "gold1month";
    public static final String YEARLY_PLAN = "gold1year";
    public static final String YEARLY_LITE_PLAN = "goldlite1year";
    /**
     * Plan codes are not in PRODUCTS, so isKnownProduct returns false for them, e.g. "gold1year"
     * or "goldOneYearOffer".
     */
    public static final String YEARLY_OFFER_PLAN = "goldOneYearOffer";
    public static final String REFERRAL_PLAN = "goldreferral1month";

    /**
     * The set is built once when the class loads and never changed afterwards, and it gives
     * constant-time lookups.
     */
    private static final Set<String> PRODUCTS = new HashSet<>(Arrays.asList(GOLD_MONTHLY, GOLD_YEARLY,
            GOLD_FAMILY_YEARLY, GOLD_PERSONAL_YEARLY, GOLD_MONTHLY_TRIAL, GOLD_YEARLY_TRIAL,
            GOLD_MONTHLY_OFFER, GOLD_YEARLY_OFFER, GOLD_REFERRAL_MONTHLY, GOLD_TAPJOY, GOLD_LITE,
            GOLD_LITE_SECONDARY));

    /**
     * The private constructor prevents instances, since the class only holds constants and one
     * static check.
     */
    private ProductIds() {
    }

    /** Whether the id is one of the Gold store products above (case-insensitive). */
    public static boolean isKnownProduct(String productId) {
        // Lowercasing with Locale.ROOT keeps the match independent of the device language, so
        // "GOLD_Monthly" matches "gold_monthly". A null id returns false without a lookup.
        return productId != null && PRODUCTS.contains(productId.toLowerCase(java.util.Locale.ROOT));
    }
}
