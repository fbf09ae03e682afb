package pl.zallatia.android.wapromobile;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * Funkcje pomocnicze: zaokrąglanie, daty, liczby, numer rachunku NRB.
 */
public class SysUtils
{
	/**
	 * Zaokrąglenie "pół w górę" do podanej liczby miejsc po przecinku.
	 */
	public static double zaokr(double value, int decimalPlaces)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Data z wyzerowaną godziną.
	 */
	public static Date getDateWithoutTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static boolean isNumeric(String value)
	{
		try
		{
			Double.parseDouble(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Sprawdzenie numeru rachunku NRB (26 cyfr, suma kontrolna IBAN dla PL).
	 * @return 1 - poprawny NRB, 2 - 26 cyfr z błędną sumą kontrolną, 0 - inny format
	 */
	public static int validateBankAccountNRB(String account)
	{
		if (account == null || !account.matches("[0-9]{26}"))
			return 0;
		// PL = 25 21, cyfry kontrolne przeniesione na koniec
		String rearranged = account.substring(2) + "2521" + account.substring(0, 2);
		if (new BigInteger(rearranged).mod(BigInteger.valueOf(97)).intValue() == 1)
			return 1;
		return 2;
	}
}
