/*
 * Holds the Play product ids in two constant arrays: one for one-time donation and lifetime items,
 * and one for subscription plans, including their promo variants.
 */
package billing;

public abstract class ProductIds {

    public static final String[] donateProductIds = new String[]{
            "2023_donate_small",
            "2023_donate_medium",
            "2023_donate_large",
            "2023_donate_xlarge",
            "tasks_lifetime"
    };

    public static final String[] subscriptionProductIds = new String[]{
            "2023_monthly",
            "2023_yearly",
            "2023_monthly_promo",
            "2023_yearly_promo"
    };

}
