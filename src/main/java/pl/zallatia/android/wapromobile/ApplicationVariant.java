/*
 * Maps application variants to fixed numbers, and numbers back to variants with a linear search
 * over values().
 */
package pl.zallatia.android.wapromobile;

public enum ApplicationVariant
{
    MobileTrader(1),
    MobileStorekeeper (2),
    MobileStocktakingBest(3),
    MobileStocktakingSoftlab(4)
    ;

    /**
     * Returns null when no variant has the number, e.g. 3 gives MobileStocktakingBest and 5 gives
     * null.
     */
    public static ApplicationVariant getApplicationVariant(int value){
        ApplicationVariant result = null;
        for(ApplicationVariant item: ApplicationVariant.values()){
            if(item.getValue() == value){
                result = item;
                break;
            }
        }
        return result;
    }

    ApplicationVariant(final int val) {
        this._value = val;
    }

    private int _value;

    public int getValue() {
        return this._value;
    }

}
