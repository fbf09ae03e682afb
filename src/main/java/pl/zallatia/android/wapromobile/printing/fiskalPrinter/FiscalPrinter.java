/*
 * Drives a serial-style receipt printer over an IConnection by turning each operation into a text
 * command, wrapping it in an ESC P … ESC \ frame with a two-hex-digit XOR checksum, and writing it
 * out. After most commands the code waits, then sends a one-byte ENQ poll and reads the status
 * nibble to decide success; GetLastError uses a similar DLE poll for hardware faults. Free-text
 * reports need the order beginReportPrint, any number of printReportLine or printReportEmptyLine
 * calls, then endReportPrint. Every builder writes into the shared m_buff field, so calls on one
 * instance must not overlap.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.ByteBuffer;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class FiscalPrinter {
	/**
	 * Milliseconds used both as the wait after a command and as the gap between status-read
	 * attempts.
	 */
	private static final int PF_DELAY = 200;

	private final static int FREE_PRINT_HEADER_NUMBER = 2;
	private final static int FREE_PRINT_LINE_NUMBER = 14;   //numer linii wydruku wolnego
	private final static int FREE_PRINT_REPORT_NUMBER = 22; //raport wolny/X

	private static final byte[] ESC_P = {0x1B, 0x50};  // ESC 'P'
	private static final byte[] ESC_E = {0x1B, 0x5C};  // ESC '\'
	/**
	 * Single control bytes written alone: Enq asks for the status byte, Can is sent before a
	 * report and by init, Dle asks for the device-error byte.
	 */
	private static final byte Enq = 0x05;
	private static final byte Can = 0x18;
	private static final byte Dle = 0x10;
	/**
	 * Bit masks for the low nibble of the ENQ reply; lastCmdOk tests only EnqCMD, while the header
	 * commands require both EnqCMD and EnqPAR.
	 */
	private static final byte EnqCMD = (byte) 0x04;
	private static final byte EnqPAR = (byte) 0x02;
	/**
	 * Bit masks for the low nibble of the DLE reply, read by GetLastError.
	 */
	private static final byte DleERR = (byte) 0x01;
	private static final byte DlePE = (byte) 0x02;

	/**
	 * Scratch text of the command being built; every public command method overwrites it before
	 * SendCommand, so nothing carries over between calls.
	 */
	private String m_buff = new String();
	private IConnection _connection = null;
	private SparseArray<String> errorsTable = new SparseArray<String>();
	/**
	 * Code-page id handed to Conversion.convertToCodePage when a command string is turned into
	 * bytes.
	 */
	private int _encoding;


	public FiscalPrinter(IConnection connection, int encoding) {
		_encoding = encoding;
		_connection = connection;
	}

	/**
	 * Sends CAN and then the "0$e" cancel command; the second step runs only if the first write
	 * succeeded, and neither is confirmed with an ENQ poll.
	 */
	public boolean init() {
		try {
			return Can() && TrsExitCancel();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * CAN is written first; the report-open command is sent only if that write succeeded, and the
	 * result is the ENQ confirmation from lastCmdOk.
	 */
	public boolean beginReportPrint() throws UnsupportedEncodingException, InterruptedException {
		boolean ret = Can();
		if (ret) {
			m_buff = String.format("0;%d;%d$w", FREE_PRINT_REPORT_NUMBER, FREE_PRINT_HEADER_NUMBER);
			ret = SendCommand(m_buff);
			if (ret) {
				ret = lastCmdOk(); //czeka na wynik operacji
			}
		}
		return ret;
	}

	/**
	 * A null or empty message is not sent as text but routed to printReportEmptyLine; otherwise
	 * the line is sent with a trailing carriage return and confirmed via lastCmdOk.
	 */
	public boolean printReportLine(String message) throws UnsupportedEncodingException, InterruptedException {
		boolean ret;
		if (message == null || message.length() == 0) {
			ret = printReportEmptyLine();
		} else {
			m_buff = String.format("%d;%d$w%s", FREE_PRINT_REPORT_NUMBER, FREE_PRINT_LINE_NUMBER, message);
			m_buff += '\r';
			ret = SendCommand(m_buff);
			if (ret) {
				ret = lastCmdOk();
			}
		}
		return ret;
	}

	public boolean printReportEmptyLine() throws UnsupportedEncodingException, InterruptedException {
		boolean ret;
		m_buff = String.format("%d;255$w", FREE_PRINT_REPORT_NUMBER);
		ret = SendCommand(m_buff);
		if (ret) {
			ret = lastCmdOk();
		}
		return ret;
	}

	public boolean endReportPrint() throws UnsupportedEncodingException, InterruptedException {
		boolean ret;
		m_buff = String.format("1;%d;0;0$w", FREE_PRINT_REPORT_NUMBER);
		ret = SendCommand(m_buff);
		if (ret) {
			ret = lastCmdOk(); //czeka na wynik operacji
		}
		return ret;
	}

	/**
	 * Both wrappers pass straight to the connection; callers treat a false send or a read count
	 * below 1 as a failed attempt.
	 */
	private boolean writeToSocket(byte[] buf, int bytesToWrite) {
		return _connection.sendBytes(buf, bytesToWrite);
	}

	private int readByteFromSocket(byte[] buff, int bytesToRead) {
		return _connection.readBytes(buff, bytesToRead);
	}

	// $h - naglowek paragonu
	//  nHeader - pierwszy parametr rozkazu
	//  nLines '0'..'3' - liczba drukowanych linii naglowka (l1, l2, l3);
	//  linie dluzsze niz 40 znakow sa obcinane

	public boolean printReceiptHeader(char nHeader, char nLines, String l1, String l2, String l3) throws InterruptedException, UnsupportedEncodingException {
		// With nLines '2', l1 and l2 are cut to 40 characters and sent, and l3 is never touched,
		// so unused lines may be null; a used line that is null throws.
		int xx;
		boolean ret = false;

		if (nLines <= '0') {
			m_buff = String.format("%c$h", nHeader);
		} else {
			m_buff = String.format("%c;%c$h", nHeader, nLines);
			m_buff += l1.length() > 40 ? l1.substring(0, 40) : l1;
			m_buff += '\r';
			if (nLines > '1') {
				m_buff += l2.length() > 40 ? l2.substring(0, 40) : l2;
				m_buff += '\r';
				if (nLines > '2') {
					m_buff += l3.length() > 40 ? l3.substring(0, 40) : l3;
					m_buff += '\r';
				}
			}
		}
		ret = SendCommand(m_buff);
		if (ret) {
			//rozkaz przyjęty przez drukarkę, poczekaj odpowiednią ilość czasu na wynik wykonania operacji
			Thread.sleep(PF_DELAY);
			xx = ENQ();
			// ENQ returns the byte 0xFF when no valid reply came, which widens to int -1 here; a
			// reply nibble of 0x6 passes because both the 0x04 and 0x02 bits are set.
			if (xx == -1 || (xx & EnqCMD) != EnqCMD || (xx & EnqPAR) != EnqPAR) {
				ret = false;
			}
		}
		return ret;
	}


	public boolean printReceiptPosition(int i, char nPos, String name, String vatLetter,
	                                    char unit, double qty, double price, double totalValue)
			throws InterruptedException, UnsupportedEncodingException {
		boolean ret;
		String qSt;
		String pSt;

		// Amounts go out as plain decimal text cut to 10 characters by %.10s. For example, qty
		// 2.5 is sent as "2.5".
		qSt = formatAmount(qty);
		pSt = formatAmount(price);
		// When nPos is '0' or lower the total-value field is left out; otherwise it is appended as
		// a third slash-terminated amount. The name is cut to 40 characters and vatLetter to 16.
		if (nPos <= '0') {
			m_buff = String.format("%d$l%.40s\r%.16s\r%c/%.10s/%.10s/",
					i, name, vatLetter, unit, qSt, pSt);
		} else {
			String vSt = formatAmount(totalValue);
			m_buff = String.format("%d;%c$l%.40s\r%.16s\r%c/%.10s/%.10s/%.10s/",
					i, nPos, name, vatLetter, unit, qSt, pSt, vSt);
		}

		ret = SendCommand(m_buff);
		if (ret) {
			ret = lastCmdOk();
		}
		return ret;
	}

	/**
	 * new BigDecimal(value) keeps the exact binary value, so 0.1 becomes
	 * 0.1000000000000000055511…; rounding to 15 digits and stripping zeros gives "0.1".
	 * toPlainString turns the stripped form of 100, which is 1E+2, back into "100". NaN or
	 * infinity makes the BigDecimal constructor throw NumberFormatException.
	 */
	private static String formatAmount(double value) {
		// a double carries 15 reliable significant digits; the rest is representation noise
		return new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
	}

	// $e - wydruk sumy paragonu i jego zakonczenie
	//  nFormat '0'..'4' - liczba dodatkowych linii stopki (wartosc > '4' traktowana jak '0')
	//  nTrsEnd > '0' - wysylana jest rowniez trzecia kwota (zm)
	//  nagFooter - pierwsze 3 znaki wysylane po rozkazie
	//  celFooter, naFooter, nagFooterKoniec - kolejne linie stopki
	//  nip - NIP nabywcy, drukowany gdy niepusty

	public boolean TrsExit(char nFooter, char nFormat, char nFisc,
	                       char nPretotal, char nTrsEnd,
	                       String nagFooter, String celFooter,
	                       String nip, String naFooter, String nagFooterKoniec,
	                       double total, double paid, double zm) throws InterruptedException, UnsupportedEncodingException {
		boolean ret;
		String tSt, nSt, sSt, zSt;
		// total and paid always go out; zm is sent only when nTrsEnd is above '0'. Each amount is
		// cut to 10 characters by %.10s, and nagFooter to 3 characters.
		tSt = formatAmount(total);
		nSt = formatAmount(paid);
		sSt = formatAmount(zm);
		//wartosc spoza zakresu traktowana jak '0'
		if (nFormat > '4')
			nFormat = '0';

		// A nFormat below '0' also takes this no-footer path but is still sent unchanged through
		// %c.
		if (nFormat <= '0') {
			if (nTrsEnd > '0') {
				m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.10s/%.10s/%.10s/",
						nFooter, nFormat, nFisc, nPretotal, nTrsEnd,
						nagFooter, tSt, nSt, sSt);
			} else {
				m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.10s/%.10s/",
						nFooter, nFormat, nFisc, nPretotal, nTrsEnd,
						nagFooter, tSt, nSt);
			}
		} else if (nFormat > '0') {
			zSt = celFooter + "\r";
			if (nip.length() > 0) {
				String nipHeader = "NIP NABYWCY: " + nip;
				zSt += nipHeader + "\r";
			}
			if (nFormat > '1') {
				zSt += naFooter + "\r";
				if (nFormat > '2') {
					zSt += nagFooterKoniec + "\r";
				}
			}
			if (nTrsEnd > '0') {
				// The whole footer block is cut to 123 characters by %.123s, which can drop the
				// final carriage return of a long footer.
				m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.123s%.10s/%.10s/%.10s/",
						nFooter, nFormat, nFisc, nPretotal, nTrsEnd,
						nagFooter, zSt, tSt, nSt, sSt);
			} else {
				m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.123s%.10s/%.10s/",
						nFooter, nFormat, nFisc, nPretotal, nTrsEnd,
						nagFooter, zSt, tSt, nSt);
			}
		}

		ret = SendCommand(m_buff);
		if (ret) {
			ret = lastCmdOk(); //czeka na wynik operacji
		}
		return ret;
	}

	// $e - uproszczone zakonczenie transakcji (bez linii stopki)
	public boolean TrsExit(char nFooter, String nagFooter, double total, double paid) throws InterruptedException, UnsupportedEncodingException {
		boolean ret;
		String tSt, nSt;
		tSt = formatAmount(total);
		nSt = formatAmount(paid);

		// Short form with only the footer flag, the 3-character nagFooter, total and paid,
		// confirmed by lastCmdOk.
		m_buff = String.format("1;%c$e%.3s\r%.10s/%.10s/",
				nFooter, nagFooter, tSt, nSt);
		ret = SendCommand(m_buff);
		if (ret) {
			ret = lastCmdOk(); //czeka na wynik operacji
		}
		return ret;
	}

	/**
	 * Writes one CAN byte and returns only whether the write succeeded.
	 */
	boolean Can() {
		byte[] buf = new byte[1];
		buf[0] = Can;
		return writeToSocket(buf, 1);
	}

	public boolean TrsExitCancel() throws UnsupportedEncodingException {
		return SendCommand("0$e");
	}

	/**
	 * Sends ENQ and then reads up to 20 times, sleeping PF_DELAY before each read, so it can wait
	 * about 4 seconds. A byte counts only if its high nibble is 0x6; its low nibble is returned,
	 * for example 0x66 gives 0x06. 0xFF comes back if the ENQ write fails or no attempt qualifies.
	 */
	private byte ENQ() throws InterruptedException {
		byte result = (byte) 0xFF;
		byte[] buf = new byte[1];
		int rbuff;
		byte resp;
		boolean ok = false;

		buf[0] = Enq;
		if (writeToSocket(buf, 1)) { //doślij żądanie ENQ
			int ile_razy = 20;
			do {
				Thread.sleep(PF_DELAY);
				rbuff = readByteFromSocket(buf, 1);
				resp = buf[0];
				// Bytes with another high nibble, or an empty read, are ignored and the loop tries
				// again.
				if (rbuff < 1 || (resp & (byte) 0xF0) != (byte) 0x60) {
					// brak poprawnej odpowiedzi - ponow odczyt
				} else {
					result = (byte) (resp & (byte) 0x0F);
					ok = true;
				}
				ile_razy--;
			} while (ile_razy > 0 && !ok);
		}
		return result;
	}

	/**
	 * Same retry loop as ENQ, but the reply must carry high nibble 0x7, so 0x73 yields 0x03.
	 */
	private byte DLE() throws InterruptedException {
		byte result = (byte) 0xFF;
		byte[] buf = new byte[1];
		int rbuff;
		byte resp;
		boolean ok = false;

		buf[0] = Dle;

		if (writeToSocket(buf, 1)) { //doslij zadanie DLE
			int ile_razy = 20;
			do {
				Thread.sleep(PF_DELAY);
				rbuff = readByteFromSocket(buf, 1);
				resp = buf[0];
				if (rbuff < 1 || (resp & (byte) 0xF0) != (byte) 0x70) {
					// brak poprawnej odpowiedzi - ponow odczyt
				} else {
					result = (byte) (resp & (byte) 0x0F);
					ok = true;
				}
				ile_razy--;
			} while (ile_razy > 0 && !ok); //zliczaj ile razy czytasz z drukarki
		}
		return result;
	}

	/**
	 * Returns only whether the framed bytes were written; command success is judged later by an
	 * ENQ poll.
	 */
	private boolean SendCommand(String str) throws UnsupportedEncodingException {
		byte[] cmd;
		boolean result = false;
		cmd = BuildCommand(str);
		result = writeToSocket(cmd, cmd.length);
		return result;
	}

	/**
	 * Frame layout: ESC P, the encoded command, the checksum as two uppercase hex digits, ESC \,
	 * giving length + 6 bytes. The checksum starts at 0xFF and XORs every command byte; for bytes
	 * 0x30 0x24 0x65 ("0$e" in ASCII) it runs 0xCF, 0xEB, 0x8E and is sent as "8E".
	 */
	private byte[] BuildCommand(String str) throws UnsupportedEncodingException {
		byte bcc, b;
		ByteBuffer pb;
		byte[] bytes;
		int x, i;
		bcc = (byte) 0xFF;
		bytes = Conversion.convertToCodePage(str, _encoding);

		x = 0;
		for (i = 0; i < bytes.length; i++) {
			b = bytes[i];
			bcc ^= b;
			x++;
		}

		pb = ByteBuffer.allocate(x + 6);
		pb.put(ESC_P);
		pb.put(bytes);

		x = 0xFF & bcc;
		// Masking with 0xFF stops a negative byte being sign-extended, so %02X always yields
		// exactly two digits.
		pb.put(String.format("%02X", x).getBytes());
		pb.put(ESC_E);
		return pb.array();
	}


	/**
	 * Paper-out is checked before the mechanism bit, so a reply with both bits set reports
	 * ErrPaperOut; 0xFF, meaning no valid DLE reply, maps to ErrCommunication.
	 */
	public ReceiptPrintError GetLastError() throws InterruptedException {
		ReceiptPrintError result = ReceiptPrintError.KNoError;
		byte err = DLE();

		if (err == (byte) 0xFF) {
			result = ReceiptPrintError.ErrCommunication;
		} else if ((err & DlePE) == DlePE) {
			result = ReceiptPrintError.ErrPaperOut;
		} else if ((err & DleERR) == DleERR) {
			result = ReceiptPrintError.ErrPrintingMechanism;
		}
		return result;
	}

	/**
	 * Waits twice PF_DELAY before polling, then requires only the EnqCMD bit; the EnqPAR bit is
	 * not checked here.
	 */
	boolean lastCmdOk() throws InterruptedException {
		boolean result = false;
		int xx;
		Thread.sleep(2 * PF_DELAY);
		xx = ENQ();
		if (xx != -1 && (xx & EnqCMD) == EnqCMD) {
			result = true; //rozkaz wykonany prawidłowo
		}
		return result;
	}

	public boolean printInvoicetHeader(
			int IsFactura,
			int FiscalGrp,
			int DateType,
			int IsCompany,
			int VatPrePayCat,
			int FormOfPayment,
			String companyGrp,
			String[] companyIdh4,
			String FooterHdh2,
			String FooterHdh3,
			String FooterHdh4,
			String FooterHdh5,
			String FooterHdh7,
			String FooterHdh8

	) throws InterruptedException, UnsupportedEncodingException {
		boolean ret;
		final int MAX_LINE_NUMBER = 3;
		final int MAX_LINE_LENGTH = 87;
		int xx;
		// companyIdh4 must not be null because its length is read at once.
		int companyIdLines = companyIdh4.length;

		// Always exactly three company lines are sent: a one-element array yields its line, cut to
		// 87 characters, followed by two empty lines, and null entries also become empty.
		String[] validCompanyIdLines = new String[MAX_LINE_NUMBER];
		for (int i = 0; i < MAX_LINE_NUMBER; i++) {
			if (i >= companyIdLines || companyIdh4[i] == null) {
				validCompanyIdLines[i] = "";
			} else {
				validCompanyIdLines[i] = companyIdh4[i].substring(0, companyIdh4[i].length() > MAX_LINE_LENGTH ? MAX_LINE_LENGTH : companyIdh4[i].length());
			}
		}


		// Sixteen text fields follow $h, each ending in \r; the footer strings are not shortened,
		// and String.format writes a null one as "null".
		m_buff = String.format("1;0;1;%d;%d;%d;%d;%d;%d;%d$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r", IsFactura,
				FiscalGrp,
				DateType,
				IsCompany,
				VatPrePayCat,
				0, // parametr nieuzywany
				FormOfPayment,
				companyGrp,
				validCompanyIdLines[0],
				validCompanyIdLines[1],
				validCompanyIdLines[2],
				FooterHdh2,
				FooterHdh3,
				FooterHdh4,
				FooterHdh5,
				FooterHdh7,
				FooterHdh8);
		ret = SendCommand(m_buff);

		if (ret) {
			Thread.sleep(PF_DELAY);
			xx = ENQ();
			if (xx == -1 || (xx & EnqCMD) != EnqCMD || (xx & EnqPAR) != EnqPAR) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Maps printer error numbers to Polish message texts. SparseArray.append is fastest when keys
	 * arrive in rising order, as they do here.
	 */
	private void initializeErrorsTable() {
		errorsTable.append(1, "Nie zainicjalizowany zegar RTC.");
		errorsTable.append(2, "Błąd bajtu kontrolnego.");
		errorsTable.append(3, "Zła ilość parametrów.");
		errorsTable.append(4, "Błąd danych.");
		errorsTable.append(5, "Błąd wykonania (zapisu) do zegara RTC lub błąd odczytu zegara RTC.");
		errorsTable.append(6, "Błąd odczytu totalizerów.\nBłąd operacji z pamięcią fiskalną.\nPrzekroczona liczba zmian stawek (30).\nPrzekroczona liczba zmian waluty ewidencyjnej (400).");
		errorsTable.append(7, "Data wcześniejsza od daty ostatniego zapisu w pamięci fiskalnej (wykonanie raportu dobowego lub programowanie stawek PTU niemożliwe !).");
		errorsTable.append(8, "Błąd operacji niezerowe totalizery !");
		errorsTable.append(9, "Błąd operacji I/O (np. nie usunięta zwora serwisowa).\nBłąd operacji I/O (nie przesłana baza towarowa z aplikacji).");
		errorsTable.append(11, "Błąd programowania stawek PTU (zła liczba stawek, lub niepoprawne wartości stawek).");
		errorsTable.append(12, "Błędny nagłówek, zbyt długi lub pusty (zawiera np. same spacje). Brak nagłówka przy programowaniu stawek PTU.");
		errorsTable.append(13, "Próba fiskalizacji urządzenia w trybie fiskalnym.");
		errorsTable.append(16, "Błędna nazwa (pusta lub za długa).");
		errorsTable.append(17, "Błędne oznaczenie ilości (puste lub za długie).");
		errorsTable.append(18, "Błędne oznaczenie stawki PTU (lub brak), próba sprzedaży w stawce nieaktywnej lub próba sprzedaży towaru zablokowanego.");
		errorsTable.append(19, "Błąd wartości CENA (syntaktyka, zakres, brak lub zakończenie transakcji z rabatem/ narzutem przekraczającym sprzedaż minimalną/ maksymalną).");
		errorsTable.append(20, "Błąd wartości BRUTTO lub RABAT (syntaktyka, zakres lub brak). Błąd niespełnienia warunku ilość x cena = brutto. Przy rabacie kwotowym uwzględnienie rabatu nie może prowadzić do ujemnego wyniku, niespełnienie powyższego daje błąd #20.");
		errorsTable.append(21, "Sekwencja odebrana przez drukarkę przy wyłączonym trybie transakcji lub przy obrocie opakowaniami.");
		errorsTable.append(22, "Błąd operacji STORNO (w wyniku wykonania tej operacji suma w danej grupie podatkowej wychodzi ujemna) lub błąd operacji z rabatem np. wartość towaru po uwzględnieniu rabatu wychodzi ujemna. Występuje również przy storno opakowania.");
		errorsTable.append(23, "zakończenie transakcji bez sprzedaży");
		errorsTable.append(25, "Błędny kod terminala/ kasjera (zła długość lub format) lub błędna treść dodatkowych linii.");
		errorsTable.append(26, "Błąd kwoty 'WPŁATA' (syntaktyka; jeżeli różnica WPŁATA-TOTAL <0 to napisy 'gotówka', 'reszta' nie będą drukowane !), 'PRZYJĘCIE' przesłana w LBTRXEND nie jest zgodna z sumą wartości otrzymanych w sekwencjach LBDSPDEP. Błąd pola kwota_PLN w obsłudze form płatności.");
		errorsTable.append(27, "Błędna suma całkowita TOTAL lub błędna kwota RABAT.");
		errorsTable.append(28, "Przepełnienie totalizera (max. 99 999 999,99 dla jednej grupy podatkowej).");
		errorsTable.append(29, "Żądanie zakończenia (pozytywnego !) trybu transakcji, w momencie kiedy nie został on jeszcze włączony.");
		errorsTable.append(30, "Błąd kwoty WPŁATA lub WYPŁATA (syntaktyka).");
		errorsTable.append(33, "Błąd napisu <zmiana> lub <kasjer> lub <numer> lub <kaucja> (np. za długi lub zawierający błędne znaki).");
		errorsTable.append(34, "Błąd jednej z kwot lub pozostałych napisów.");
		errorsTable.append(35, "Zerowy stan totalizerów.");
		errorsTable.append(36, "Już istnieje zapis o tej dacie.");
		errorsTable.append(37, "Operacja przerwana z klawiatury (przed rozpoczęciem drukowania).");
		errorsTable.append(38, "Błąd nazwy.");
		errorsTable.append(39, "Błąd oznaczenia PTU.");
		errorsTable.append(40, "Brak nagłówka w pamięci RAM. Ten błąd pojawia się także w przypadku wystąpienia błędu blokującego tryb fiskalny.");
		errorsTable.append(41, "Błąd napisu <numer_kasy> (za długi lub zawierający błędne znaki).");
		errorsTable.append(42, "Błąd napisu <numer_kasjera>.");
		errorsTable.append(43, "Błąd napisu <numer_par>.");
		errorsTable.append(44, "Błąd napisu <kontrahent>.");
		errorsTable.append(45, "Błąd napisu <terminal>.");
		errorsTable.append(46, "Błąd napisu <nazwa_karty>.");
		errorsTable.append(47, "Błąd napisu <numer_karty>.");
		errorsTable.append(48, "Błąd napisu <data_m>.");
		errorsTable.append(49, "Błąd napisu <data_r>.");
		errorsTable.append(50, "Błąd napisu <kod_autoryz>.");
		errorsTable.append(51, "Błąd wartości <kwota>.");
		errorsTable.append(82, "Przekroczona liczba programowania kodów autoryzacyjnych przez RS. Niedozwolony rozkaz w bieżącym stanie urządzenia. Minął czas pracy kasy, sprzedaż zablokowana.");
		errorsTable.append(83, "Zła wartość kaucji przesłanej w $z.");
		errorsTable.append(84, "Przekroczona liczba wysłanych napisów na wyświetlacz. Przekroczony limit wystawionych faktur VAT.");
		errorsTable.append(85, "Nie zaprogramowano stawek VAT.");
		errorsTable.append(90, "Operacja tylko z kaucjami, nie można wysłać towarów.");
		errorsTable.append(91, "Była wysłana forma płatności, nie można wysłać towarów. Błąd w zakończeniu transakcji związany z formami płatności.");
		errorsTable.append(92, "Przepełnienie bazy towarowej.");
		errorsTable.append(93, "Błąd anulowania formy płatności.");
		errorsTable.append(94, "Przekroczenie maksymalnej kwoty sprzedaży");
		errorsTable.append(95, "Próba ponownego rozpoczęcia transakcji (drukarka w trybie transakcji).");
		errorsTable.append(96, "Przekroczony limit czasu na wydruk paragonu (20 minut).");
		errorsTable.append(97, "Blokada sprzedaży z powodu słabego akumulatora.");
		errorsTable.append(98, "Blokada sprzedaży z powodu założonej zwory serwisowej.");
		errorsTable.append(99, "Niedozwolony rozkaz w trakcie wystawiania faktury lub rozkaz związany z fakturą w trybie paragonu.");
		errorsTable.append(110, "Brak miejsca w pamięci podręcznej kopii elektronicznej.");
		errorsTable.append(111, "Dane z pamięci podręcznej kopii nieprzeniesione na nośnik.");
		errorsTable.append(112, "Drukarka nie jest gotowa, spróbuj ponownie.");
		errorsTable.append(113, "Waluta ewidencyjna była już zmieniona po ostatnim raporcie dobowym. Blokada sprzedaży z powodu nieudanej próby automatycznej zmiany waluty.");
		errorsTable.append(150, "Usługa o podanym identyfikatorze nie jest uruchomiona.");
		errorsTable.append(255, "Nierozpoznana komenda.");
	}

}
