/*
 * Spells a money amount out in Polish words, in złoty and grosze. ToWords splits the amount into
 * billions, millions, thousands and the last three digits. It turns each group into words with
 * rzad and picks the group word's form through odmiana, whose result indexes the three-entry
 * Vectors filled by initPL. Grosze are either spelled out the same way or written as digits over
 * 100.
 */
package pl.zallatia.android.wapromobile.printing;

import java.util.Vector;

import pl.zallatia.android.wapromobile.SysUtils;

public class AmountToWords {
    private String zero;
    /**
     * Indices 0 to 19 hold the words for those numbers, with an empty entry for 0, so any
     * last-two-digit value below 20 takes one lookup.
     */
    private Vector<String> jednosci;
    private Vector<String> dziesiatki;
    private Vector<String> setki;
    /**
     * This and the following Vectors hold three grammatical forms chosen by odmiana: index 0 for
     * exactly one, 1 for endings 2 to 4, 2 for the rest.
     */
    private Vector<String> tysiace;
    private Vector<String> miliony;
    private Vector<String> miliardy;
    private Vector<String> waluta;
    private Vector<String> walutaGrosze;

    public AmountToWords() {
        initPL();
    }

    void initPL() {
        zero = "zero ";

        jednosci = new Vector<String>();
        jednosci.add("");
        jednosci.add("jeden ");
        jednosci.add("dwa ");
        jednosci.add("trzy ");
        jednosci.add("cztery ");
        jednosci.add("pięć ");
        jednosci.add("sześć ");
        jednosci.add("siedem ");
        jednosci.add("osiem ");
        jednosci.add("dziewięć ");

        jednosci.add("dziesięć ");
        jednosci.add("jedenaście ");
        jednosci.add("dwanaście ");
        jednosci.add("trzynaście ");
        jednosci.add("czternaście ");
        jednosci.add("piętnaście ");
        jednosci.add("szesnaście ");
        jednosci.add("siedemnaście ");
        jednosci.add("osiemnaście ");
        jednosci.add("dziewiętnaście ");

        dziesiatki = new Vector<String>();
        dziesiatki.add("");
        dziesiatki.add("");
        dziesiatki.add("dwadzieścia ");
        dziesiatki.add("trzydzieści ");
        dziesiatki.add("czterdzieści ");
        dziesiatki.add("pięćdziesiąt ");
        dziesiatki.add("sześćdziesiąt ");
        dziesiatki.add("siedemdziesiąt ");
        dziesiatki.add("osiemdziesiąt ");
        dziesiatki.add("dziewięćdziesiąt ");

        setki = new Vector<String>();
        setki.add("");
        setki.add("sto ");
        setki.add("dwieście ");
        setki.add("trzysta ");
        setki.add("czterysta ");
        setki.add("pięćset ");
        setki.add("sześćset ");
        setki.add("siedemset ");
        setki.add("osiemset ");
        setki.add("dziewięćset ");

        tysiace = new Vector<String>();
        tysiace.add("tysiąc ");
        tysiace.add("tysiące ");
        tysiace.add("tysięcy ");

        miliony = new Vector<String>();
        miliony.add("milion ");
        miliony.add("miliony ");
        miliony.add("milionów ");

        miliardy = new Vector<String>();
        miliardy.add("miliard ");
        miliardy.add("miliardy ");
        miliardy.add("miliardów ");

        waluta = new Vector<String>();
        waluta.add("złoty ");
        waluta.add("złote ");
        waluta.add("złotych ");

        walutaGrosze = new Vector<String>();
        walutaGrosze.add("grosz ");
        walutaGrosze.add("grosze ");
        walutaGrosze.add("groszy ");
    }

    /**
     * Turns the last three digits of v into words. The second argument is the sum of all groups,
     * so "zero " appears only when the whole amount is zero. For 345 it joins setki[3],
     * dziesiatki[4] and jednosci[5]: "trzysta czterdzieści pięć ".
     */
    private String rzad(int v, int rzad) {
        String str;

        if (rzad == 0) {
            return zero;
        }

        int rzedy = v % 1000;

        int jedn = (rzedy % 100) % 10;
        int dzies = (rzedy % 100);

        str = setki.elementAt(((rzedy - dzies) / 100));

        if (dzies > 19) {
            str = str + dziesiatki.elementAt(((dzies - jedn) / 10)) + jednosci.elementAt(jedn);
        } else {
            str = str + jednosci.elementAt(dzies);
        }

        return str;
    }

    /**
     * Picks the form index. A value of 1 gives 0. Last two digits from 5 to 21 give 2, so 12 gives
     * "złotych". Otherwise a last digit from 2 to 4 gives 1, so 22 gives "złote", and any other
     * last digit, 0 included, gives 2.
     */
    private int odmiana(int v) {
        int ost, ost2;

        if (v == 1) {
            return 0;
        }

        ost2 = v % 100;
        if ((ost2 > 4) && (ost2 < 22)) {
            return 2;
        }

        ost = v % 10;
        if ((ost < 2) || (ost > 4)) {
            return 2;
        } else {
            return 1;
        }

    }

    private double[] myModf(double v) {
        double intPart;
        double fracPart;
        intPart = (int)v;
        fracPart = v - intPart;
        return new double[]{intPart, fracPart};
    }

    public String ToWords(double v, boolean cyframi) {
        String str = new String("");
        int miliony2, milionu, tysiecy, setek;
        int v2;
        int grosze;

        double[] d = myModf(v);
        double vD = d[0];
        double gD = d[1];
        
        v2 = (int) vD;
        // The fractional part is scaled to hundredths and passed through SysUtils.zaokr before
        // truncation to int.
        grosze = (int) SysUtils.zaokr(gD * 100, 4);

        setek = v2 % 1000;
        // Each group holds the three digits above the previous one: for 1234.56, setek is 234,
        // tysiecy is 1, and miliony2 and milionu are 0.
        tysiecy = ((v2 % 1000000) - setek) / 1000;
        miliony2 = ((v2 % 1000000000) - setek - tysiecy) / 1000000;
        milionu = v2 / 1000000000;

        if (milionu > 0) {
           str = rzad(milionu, setek + miliony2 + tysiecy + milionu);
           str = str + miliardy.elementAt(odmiana(milionu));
        }

        if (miliony2 > 0) {
           str = str + rzad(miliony2, setek + miliony2 + tysiecy + milionu);
           str = str + miliony.elementAt(odmiana(miliony2));
        }

        if (tysiecy > 0) {
            str = str + rzad(tysiecy, setek + miliony2 + tysiecy + milionu);
            str = str + tysiace.elementAt(odmiana(tysiecy));
        }

        str = str + rzad(setek, miliony2 + tysiecy + setek + milionu);
        // The złoty form follows the whole integer amount. For 1234.56 this gives "jeden tysiąc
        // dwieście trzydzieści cztery złote ", and with cyframi false "56/100" is appended.
        str = str + waluta.elementAt(odmiana(v2));

        if (cyframi) {
            str = str + rzad(grosze, grosze);
            str = str + walutaGrosze.elementAt(odmiana(grosze));
        } else {
            str += String.format("%d/100", grosze);
        }

        return str;
    }

}
