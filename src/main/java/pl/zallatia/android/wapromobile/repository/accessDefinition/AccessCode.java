package pl.zallatia.android.wapromobile.repository.accessDefinition;

/**
 * Each value is the AppRightId that AccessDefinitionRepository looks up in dbo_AccessDefinition.
 * Values must therefore match the stored ids and stay unique. Declaration order is not numeric
 * order, and lookups never rely on it.
 */
public enum AccessCode
{
    KProdukty(1),
    KKontrahenci(3),
    KMagazyny(6),
    KTrasowki(11),
    KRozrachunki(22),
    KAccFaktury(24),					//Prawa do generowania faktur
    KAccParagony(25),					//Prawa do generowania paragonow
    KAccMagWZ(26),						//Prawa do generowania WZ
    KAccMagSU(27),						//Prawa do generowania dokumentu "Sprzedaz Utargowa"
    KAccZamOdb(28),						//Prawa do generowania zamówienia Odbierającego
    KAccZamDost(29),					//Prawa do generowania zamówienia Dostarczającego
    KAccFinKP(30),						//Prawa do generowania Przychodu
    KAccFinKW(31),						//Prawa do generowania Rozchodu
    KAccZamZewnetrz(32),				//Dodatkowe prawo operatora, które określa, czy operator ma prawo realizować zamówienia w systemie zewnętrznym
    KSurvey(34),
    KAccMagMW(35), //Prawa do generowania MW
    KAccOffer(36),						//Prawa do generowania oferty
    KAccMagRW(38),						//Prawa do generowania RW
    KAccMagPW(39),						//Prawa do generowania PW
    KAccMagPZ(42),						//Prawa do generowania PZ
    KAccMagREM(40), //Prawa do generowania REM
    KAccMagRO(45),
    KKontrahenciDaneHandlowe(41),		//Prawa do edycji danych handlowych kontrahenta
    KKontrahenciOsobyKOntaktowe(43),	//Prawa do edytowania danych kontaktowych
    KAdresyDostaw(44),					//Prawa do edytowania adresów dostaw kontrahenta
    KCusVatGroup(46),						//Prawa do edytowania Vat kontrahenta
    KKontrahenciPoleDodatkowe1(101),	//Prawa do wprowadzania danych w opcjonalnym polu 1 kontrahenta
    KKontrahenciPoleDodatkowe2(102),	//Prawa do wprowadzania danych w opcjonalnym polu 2 kontrahenta
    KKontrahenciPoleDodatkowe3(103),	//Prawa do wprowadzania danych w opcjonalnym polu 3 kontrahenta
    KKontrahenciPoleDodatkowe4(104),	//Prawa do wprowadzania danych w opcjonalnym polu 4 kontrahenta
    KKontrahenciPoleDodatkowe5(105),	//Prawa do wprowadzania danych w opcjonalnym polu 5 kontrahenta
    KKontrahenciPoleDodatkowe6(106),	//Prawa do wprowadzania danych w opcjonalnym polu 6 kontrahenta
    KKontrahenciPoleDodatkowe7(107),	//Prawa do wprowadzania danych w opcjonalnym polu 7 kontrahenta
    KKontrahenciPoleDodatkowe8(108),	//Prawa do wprowadzania danych w opcjonalnym polu 8 kontrahenta
    KKontrahenciPoleDodatkowe9(109),	//Prawa do wprowadzania danych w opcjonalnym polu 9 kontrahenta
    KKontrahenciPoleDodatkowe10(110),	//Prawa do wprowadzania danych w opcjonalnym polu 10 kontrahenta

    KLocations(1002),						//Prawa dotyczące lokalizacji

    KProdBarcodes(2000),				//Prawa do podgladu oraz dodawania kodow kreskowych dla produktow
    KProdOriginalName(2001),			//Prawa do podgladu oraz modyfikowania oryginalnych nazw produktow
    KProdCatalogIndex(2002),			//Prawa do podgladu oraz modyfikowania indeksow katalogowych produktow
    KProdProducerIndex(2003),			//Prawa do podgladu oraz modyfikowania indeksow producentow
    KProdPKWiU(2004),					//Prawa do podgladu oraz modyfikowania PKWiU
    KProdSWWKU(2005),					//Prawa do podgladu oraz modyfikowania SWW/KU
    KProdCNCode(2006),					//Prawa do podgladu oraz modyfikowania CN-Code
    KProdLocation(2007),				//Prawa do podgladu oraz modyfikowania lokalizacji produktow
    KProdPriceState(2008),				//Prawa do podgladu oraz modyfikowania stanów cen produktow
    KProdDiscount(2009),				//Prawa do podgladu oraz modyfikowania rabatow
    KProdCountry(2010),					//Prawa do podgladu oraz modyfikowania krajow produktow
    KProdProducer(2011),				//Prawa do podgladu oraz modyfikowania producentow produktow
    KProdDefaultNumber(2012),			//Prawa do podgladu oraz modyfikowania sztuki w opakowaniu
    KProdDescription(2013),				//Prawa do podgladu oraz modyfikowania opisow produktow
    KProdTradeIndex(2014);				//Prawa do podgladu oraz modyfikowania indeksow handlowych produktow

    private int _value;

    AccessCode(int value)
    {
        this._value = value;
    }

    public int getValue()
    {
        return this._value;
    }

    /**
     * Returns the first constant whose value matches. Any unknown value yields KKontrahenci, so
     * getType(3) and getType(999) give the same result, and a caller cannot tell a miss from a
     * real match.
     */
    public static AccessCode getType(int value)
    {
        AccessCode typeMessage = AccessCode.KKontrahenci;
        int count = AccessCode.values().length;

        // The loop stops once typeMessage changes. A match on KKontrahenci itself leaves it
        // unchanged, so the scan runs to the end, which gives the same result while values stay
        // unique. values() builds a new array on every call.
        for (int i = 0; i < count && typeMessage == AccessCode.KKontrahenci; i++)
            if (AccessCode.values()[i].getValue() == value)
                typeMessage = AccessCode.values()[i];

        return typeMessage;
    }
}
