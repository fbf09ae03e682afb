package pl.zallatia.android.wapromobile.charts.controls;

/**
 * Jedna pozycja wykresu raportu: etykieta, wartość procentowa, długość słupka (Count) i kolor
 * (0 = kolor z palety wykresu).
 */
public class ChartDetailsItem {
    public int Count;
    public String Label;
    public int Color;
    public Double Percent;
}
