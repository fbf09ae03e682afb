package pl.zallatia.android.opt.domain.model;

/**
 * Net and gross price of a product, with the same in the document's currency (0 for PLN).
 * Instances come from a pool and are reused, so every field is set before use.
 */
public class Price {
    private double netPrice;
    private double grossPrice;
    private double currencyNetPrice;
    private double currencyGrossPrice;

    public double getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public double getCurrencyNetPrice() {
        return currencyNetPrice;
    }

    public void setCurrencyNetPrice(double currencyNetPrice) {
        this.currencyNetPrice = currencyNetPrice;
    }

    public double getCurrencyGrossPrice() {
        return currencyGrossPrice;
    }

    public void setCurrencyGrossPrice(double currencyGrossPrice) {
        this.currencyGrossPrice = currencyGrossPrice;
    }
}
