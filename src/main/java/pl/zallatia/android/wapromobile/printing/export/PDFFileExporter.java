/*
 * Turns a print layout of sections, rows and elements into an A4 PDF held in memory, using iText.
 * It reuses the text exporter's font-switching hooks to pick one of 48 prebuilt fonts instead of
 * emitting printer codes. export opens the document and feeds every section through exportSection
 * and the recursive exportRows, then closes it. It then reads the finished bytes back with
 * PdfStamper to draw a page-numbered footer on each page, and swaps that copy into mOutputStream.
 * The fields mRowMaxFontSize, mLastMaxFontSize, mLastWasTable and mLastWasEmptyRow carry spacing
 * decisions from one row or section to the next, so content must be exported strictly in order.
 * getOutputStream and saveToFile give the finished PDF only after export has run.
 */
package pl.zallatia.android.wapromobile.printing.export;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBarcode;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintQRCode;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;

/**
 * Exporter whose hooks for printer codes return empty strings. The effect of density and style
 * changes is kept as the current iText Font and the row's largest point size, which later sets the
 * row leading.
 */
public class PDFFileExporter extends TextFileExporter
{
    /**
     * Text drawn in the left cell of every page footer by getHeaderTable.
     */
    private static final String PRINTED_TEXT = "Wydrukowano z programu WAPRO Mobile";

    /**
     * Point sizes stand in for the three printer pitches, 17 cpi being the smallest and the
     * default. Each double variant is the plain size times two, e.g. 6.8 * 2 = 13.6, and is used
     * when the double-wide or double-height option is on.
     */
    private static final float SIZE_17_CPI = 6.8F;
    private static final float SIZE_17_CPI_DOUBLE = SIZE_17_CPI * 2f;
    
    private static final float SIZE_12_CPI = 9.6F;
    private static final float SIZE_12_CPI_DOUBLE = SIZE_12_CPI * 2f;
           
    private static final float SIZE_10_CPI = 11.5F;
    private static final float SIZE_10_CPI_DOUBLE = SIZE_10_CPI * 2f;
    
    /**
     * Leading multiplier applied to the tallest font of a row: a row whose largest font is 9.6
     * gets 9.6 * 1.355 ≈ 13.0 points between baselines.
     */
    private static final float ROW_HEIGHT_FACTOR = 1.355F;
    
    /**
     * The document writes through mPdfWriter into this in-memory stream. After export the stream
     * is replaced by the copy that carries the footers.
     */
    private Document mDocument;
    private ByteArrayOutputStream mOutputStream;
    private PdfWriter mPdfWriter;

    /**
     * Largest point size used so far in the current row. setFont*Cpi and the double options raise
     * it, and getLeading resets it to the 17 cpi size when the row ends.
     */
    private float mRowMaxFontSize = SIZE_17_CPI;
    /**
     * Largest point size of the previous row. It adds extra leading after a taller row and sizes
     * the spacer cells placed before tables and keep-together sections.
     */
    private float mLastMaxFontSize = SIZE_17_CPI;
    /**
     * Point size of the current density. setFontOptions compares it exactly against the three size
     * constants to choose the font table.
     */
    private float mCurrentFontSize = SIZE_17_CPI;
    private float mLastLeading = 0;
    private Font mCurrentFont = null;
    /**
     * True after a table or a keep-together section was emitted. It makes the next spacer nearly
     * zero-height, so tables are not separated by an extra half-line.
     */
    private boolean mLastWasTable = false;
    private boolean mLastWasEmptyRow = false;
    /**
     * When true, header and summary cells get a filled background and the shaded element types are
     * coloured. When false, black 0.1-point rules outline the header and summary blocks instead.
     */
    private boolean mUseColors = true;

    /**
     * Light blue fill for header and summary cells, and a paler one for shaded data cells. Both
     * are static, so every exporter instance shares them.
     */
    private static final BaseColor mHeaderBackgroundColor = new BaseColor(190, 205, 255);
    private static final BaseColor mCellBackgroundColor = new BaseColor(235, 240, 255);
    /**
     * Table most recently built from a PrintTable element. The recursive exportRows call reads its
     * column count to decide where the right-hand border of summary cells goes.
     */
    private PdfPTable mPDfTable;

    /**
     * Prebuilt fonts, one per combination of the three pitches, normal or doubled size, and the
     * bold, italic and underline flags. prepareFonts fills every one of them, and setFontOptions
     * only selects among them.
     */
    private Font mFontSize17Regular;
    private Font mFontSize17Bold;
    private Font mFontSize17Italic;
    private Font mFontSize17BoldItalic;
    private Font mFontSize17Underline;
    private Font mFontSize17BoldUnderline;
    private Font mFontSize17ItalicUnderline;
    private Font mFontSize17BoldItalicUnderline;
    
    private Font mFontSize17DoubleWideRegular;
    private Font mFontSize17DoubleWideBold;
    private Font mFontSize17DoubleWideItalic;
    private Font mFontSize17DoubleWideBoldItalic;
    private Font mFontSize17DoubleWideUnderline;
    private Font mFontSize17DoubleWideBoldUnderline;
    private Font mFontSize17DoubleWideItalicUnderline;
    private Font mFontSize17DoubleWideBoldItalicUnderline;
    
    private Font mFontSize12Regular;
    private Font mFontSize12Bold;
    private Font mFontSize12Italic;
    private Font mFontSize12BoldItalic;
    private Font mFontSize12Underline;
    private Font mFontSize12BoldUnderline;
    private Font mFontSize12ItalicUnderline;
    private Font mFontSize12BoldItalicUnderline;
    
    private Font mFontSize12DoubleWideRegular;
    private Font mFontSize12DoubleWideBold;
    private Font mFontSize12DoubleWideItalic;
    private Font mFontSize12DoubleWideBoldItalic;
    private Font mFontSize12DoubleWideUnderline;
    private Font mFontSize12DoubleWideBoldUnderline;
    private Font mFontSize12DoubleWideItalicUnderline;
    private Font mFontSize12DoubleWideBoldItalicUnderline;
    
    private Font mFontSize10Regular;
    private Font mFontSize10Bold;
    private Font mFontSize10Italic;
    private Font mFontSize10BoldItalic;
    private Font mFontSize10Underline;
    private Font mFontSize10BoldUnderline;
    private Font mFontSize10ItalicUnderline;
    private Font mFontSize10BoldItalicUnderline;
    
    private Font mFontSize10DoubleWideRegular;
    private Font mFontSize10DoubleWideBold;
    private Font mFontSize10DoubleWideItalic;
    private Font mFontSize10DoubleWideBoldItalic;
    private Font mFontSize10DoubleWideUnderline;
    private Font mFontSize10DoubleWideBoldUnderline;
    private Font mFontSize10DoubleWideItalicUnderline;
    private Font mFontSize10DoubleWideBoldItalicUnderline;
    
    /**
     * Page margins in points. The bottom margin of 46 leaves room for the footer that export
     * stamps with its top edge 40 points above the page bottom.
     */
    private static final float PAGE_LEFT_MARGIN = 20;
    private static final float PAGE_RIGHT_MARGIN = 20;
    private static final float PAGE_TOP_MARGIN = 30;
    private static final float PAGE_BOTTOM_MARGIN = 46;
    private static final String EMPTY_STRING = "";
    

    /**
     * The iText licence key is read from the assets, and any failure is only printed, so
     * construction always continues. The character page geometry and page breaking are set for the
     * base class. Then an A4 document is bound to a writer on the in-memory stream and the fonts
     * are built. The fonts need the registrations made just before, because prepareFonts looks
     * them up by alias.
     */
    public PDFFileExporter(PrintBase printSource, Context context)
    {
    	super(printSource, context);

        try
        {
            int iUserId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
        	UserRepository userRepository = new UserRepository(null);
        	InputStream is;
        	int iLicence = userRepository.getITextLicence(iUserId);
        	AssetManager assets = (iLicence == 1) ? mContext.getAssets(): mContext.getAssets();
            is = assets.open("licenses/old/itextkey.xml");
            LicenseKey.loadLicenseFile(is);
            is.close();
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }

        // 96 characters per line matches the width setFont12Cpi sets. The first font switch in
        // export overwrites it, since setFont17Cpi sets 136.
        mPageWidthChar = 96;
        mPageHeightChar = 81;
        mBreakPages = true;
        
        mDocument = new Document(PageSize.A4, PAGE_LEFT_MARGIN, PAGE_RIGHT_MARGIN, PAGE_TOP_MARGIN, PAGE_BOTTOM_MARGIN) ;                   
        mOutputStream = new ByteArrayOutputStream();
	    try
        {
        	// The writer attaches to mDocument before open(). Pages produced during export stream
        	// into mOutputStream, and the page event is set on this writer.
        	mPdfWriter = PdfWriter.getInstance(mDocument, mOutputStream);
        } 
        catch (DocumentException e)
        {
			e.printStackTrace();
		}
	    // The font files are registered under alias names, which every FontFactory.getFont call in
	    // prepareFonts uses instead of the file path.
	    FontFactory.register("assets/fonts/Roboto-Regular.ttf","RobotoRegular");
	    FontFactory.register("assets/fonts/Roboto-Bold.ttf","RobotoBold");
	    prepareFonts();
	    mCurrentFont = mFontSize17Regular;
    }

    private Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat(format);
        return inputFormat.parse(date);
    }

    /**
     * Builds all 48 fonts from the one regular alias. Bold, italic and underline come from iText
     * style flags rather than from the separately registered bold file. The double variants only
     * double the point size, so the text grows in both width and height.
     */
    private void prepareFonts()
    {

    	// Identity-H encoding with embedding turned on puts the needed glyphs into the PDF. Any
    	// character the font file covers can then be shown, not only a single-byte code page.
    	String fontEncoding = BaseFont.IDENTITY_H;

    	mFontSize10Regular = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.NORMAL);
    	mFontSize10Bold = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.BOLD);
        mFontSize10Italic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.ITALIC);
        mFontSize10Underline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.UNDERLINE);
        mFontSize10BoldItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.BOLD | Font.ITALIC);
        mFontSize10BoldUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.BOLD | Font.UNDERLINE);
        mFontSize10ItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.ITALIC | Font.UNDERLINE);
        mFontSize10BoldItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
        
        mFontSize10DoubleWideRegular = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.NORMAL);
        mFontSize10DoubleWideBold = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.BOLD);
        mFontSize10DoubleWideItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.ITALIC);
        mFontSize10DoubleWideUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.UNDERLINE);
        mFontSize10DoubleWideBoldItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.BOLD | Font.ITALIC);
        mFontSize10DoubleWideBoldUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.BOLD | Font.UNDERLINE);
        mFontSize10DoubleWideItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.ITALIC | Font.UNDERLINE);
        mFontSize10DoubleWideBoldItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_10_CPI_DOUBLE, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
        
        mFontSize12Regular = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.NORMAL);
        mFontSize12Bold = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.BOLD);
        mFontSize12Italic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.ITALIC);
        mFontSize12Underline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.UNDERLINE);
        mFontSize12BoldItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.BOLD | Font.ITALIC);
        mFontSize12BoldUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.BOLD | Font.UNDERLINE);
        mFontSize12ItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.ITALIC | Font.UNDERLINE);
        mFontSize12BoldItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
        
        mFontSize12DoubleWideRegular = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.NORMAL);
        mFontSize12DoubleWideBold = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.BOLD);
        mFontSize12DoubleWideItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.ITALIC);
        mFontSize12DoubleWideUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.UNDERLINE);
        mFontSize12DoubleWideBoldItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.BOLD | Font.ITALIC);
        mFontSize12DoubleWideBoldUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.BOLD | Font.UNDERLINE);
        mFontSize12DoubleWideItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.ITALIC | Font.UNDERLINE);
        mFontSize12DoubleWideBoldItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_12_CPI_DOUBLE, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
        
        mFontSize17Regular = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.NORMAL);
        mFontSize17Bold = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.BOLD);
        mFontSize17Italic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.ITALIC);
        mFontSize17Underline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.UNDERLINE);
        mFontSize17BoldItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.BOLD | Font.ITALIC);
        mFontSize17BoldUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.BOLD | Font.UNDERLINE);
        mFontSize17ItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.ITALIC | Font.UNDERLINE);
        mFontSize17BoldItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
        
        mFontSize17DoubleWideRegular = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.NORMAL);
        mFontSize17DoubleWideBold = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.BOLD);
        mFontSize17DoubleWideItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.ITALIC);
        mFontSize17DoubleWideUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.UNDERLINE);
        mFontSize17DoubleWideBoldItalic = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.BOLD | Font.ITALIC);
        mFontSize17DoubleWideBoldUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.BOLD | Font.UNDERLINE);
        mFontSize17DoubleWideItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.ITALIC | Font.UNDERLINE);
        mFontSize17DoubleWideBoldItalicUnderline = FontFactory.getFont("RobotoRegular", fontEncoding, true, SIZE_17_CPI_DOUBLE, Font.BOLD | Font.ITALIC | Font.UNDERLINE);
        
    }

    /**
     * Chooses between coloured cell shading and black ruled borders for table cells. It takes
     * effect for cells built after the call, so it must come before export.
     */
    public void setUseColors(boolean autoSizeColumns) {
		this.mUseColors = autoSizeColumns;
	}

    /**
     * A PDF has no text lines, so the inherited line list is cleared and handed back empty.
     */
    @Override
    public List<String> getLines()
    {
        mLines.clear();
        return mLines;
    }

    @Override
    public List<byte[]> getBytes(int iCpId) throws UnsupportedEncodingException
    {
        List<byte[]> lines = new ArrayList<>();
        mLines.clear();
        for(String sLine : mLines)
        {
        	lines.add(Conversion.convertToCodePage(sLine, iCpId));
        }
        return lines;
    }

    /**
     * The order matters: the size is reset to 17 cpi, the page counter event is installed and the
     * document opened before sections are added. close() must run before the bytes can be re-read
     * for the footer pass. Each of the two passes logs its elapsed time under the EXPORT tag.
     */
    @Override
    public void export()
    {
    	Long start =  SystemClock.elapsedRealtime();
    	StringBuilder logMessage = new StringBuilder();
    	setFont17Cpi();

    	// The event bumps mCurrentPageNumber each time iText finishes a page. exportRows reads
    	// that counter to drop rows marked for the first page only.
    	PdfPageEvent pagEvent = new PdfPageEvent();
    	mPdfWriter.setPageEvent(pagEvent);
    	mDocument.open();
    	addMetaData();

    	for (PrintSection section : mPrint.getSections())
    	{
    		exportSection(section, mBreakPages);
    	}

    	// Closing flushes the last page into mOutputStream. Only then is the byte array a complete
    	// PDF that PdfReader can parse.
    	mDocument.close();
    	Long stop = SystemClock.elapsedRealtime();
    	logMessage.append("EXPORT_TO_PDF (").append((stop - start)).append(" ms)");
    	Log.i("EXPORT", logMessage.toString());
    	// The second pass needs the final page count, which is known only after the whole document
    	// is laid out. That is why the page numbers are stamped onto a finished copy instead of
    	// being written while pages are produced.
    	try {
    		start = SystemClock.elapsedRealtime();
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		PdfReader reader = new PdfReader(mOutputStream.toByteArray());
    		PdfStamper stamper = new PdfStamper(reader, out);
    		int pages = reader.getNumberOfPages();
    		// stamp the page footer onto every page of the finished document
    		for (int i = 1; i <= pages; i++) {

    			// A fresh footer table is built for each page because the right cell holds that
    			// page's number and the total.
    			PdfPTable table = getHeaderTable(i,pages);
    			PdfContentByte canvas = stamper.getOverContent(i);
    			// Rows 0 to -1 means all rows. x is the left margin and y is measured from the
    			// page bottom, so the 13.8-point table fills 40 down to 26.2, inside the 46-point
    			// bottom margin. This needs the locked total width set in getHeaderTable.
    			table.writeSelectedRows(0, -1 , PAGE_LEFT_MARGIN,  PAGE_TOP_MARGIN + 10, canvas);
    		}
    		stamper.close();
    		reader.close();
    		// Only a fully stamped copy replaces the stream. If stamping throws, mOutputStream
    		// keeps the document without footers.
    		mOutputStream = out;
    		stop = SystemClock.elapsedRealtime();
    		logMessage.setLength(0);
    		logMessage.append("ADD_PAGE_FOOTER").append(" (").append((stop - start)).append(" ms)");
    		Log.i("EXPORT", logMessage.toString());
    	}
    	catch (com.itextpdf.text.DocumentException e)
    	{
    		e.printStackTrace();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}

    }

	/**
	 * Builds a two-column footer row for page i of pages. The 555-point width (595-point A4 width
	 * minus both margins) splits 30:70 into 166.5 and 388.5 points. A setup exception is only
	 * printed, and the table is still returned.
	 */
	private PdfPTable getHeaderTable(int i, int pages) {

	    PdfPTable table = new PdfPTable(2);
	        
		try {
			table.setWidths(new float[] {30, 70});
		    table.setTotalWidth(PageSize.A4.getWidth() - PAGE_LEFT_MARGIN - PAGE_RIGHT_MARGIN);
		    table.setLockedWidth(true);
		    
		    PdfPCell cell = new PdfPCell();
		    cell.setFixedHeight(13.8f);
			// A border value of 1 is Rectangle.TOP, so only a thin black rule above the text is
			// drawn.
			cell.setBorder(1);
			cell.setBorderWidthTop(0.1f);
			cell.setBorderColorTop(BaseColor.BLACK);			
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		    cell.setHorizontalAlignment(Element.ALIGN_LEFT);		  
		    // Each cell has a fixed height of 13.8 points, so the text uses the smallest 17 cpi
		    // font.
		    Paragraph par = new Paragraph(1.0f, PRINTED_TEXT, mFontSize17Regular);
		    cell.addElement(par);	    
		    table.addCell(cell);
		    
		    cell = new PdfPCell();
		    cell.setFixedHeight(13.8f);
			cell.setBorder(1);
			cell.setBorderWidthTop(0.1f);
			cell.setBorderColorTop(BaseColor.BLACK);			
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		    // Joins the print title with the page position, e.g. title, three spaces, then page 2
		    // of 5.
		    String footerText = String.format("%s   Strona %d z %d", mPrint.getPrintTitle(),i,pages);
		    par = new Paragraph(1.0f, footerText, mFontSize17Regular);
		    par.setAlignment(Element.ALIGN_RIGHT);
		    cell.addElement(par);
		    table.addCell(cell);
		   
		    
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		return table;

	}

    /**
     * Before export this holds an unfinished or empty stream. After export it holds the stamped
     * PDF.
     */
    public ByteArrayOutputStream getOutputStream() {
		return mOutputStream;
	}

	/**
	 * The code page is not used, because the PDF bytes are written unchanged. The name gets a .pdf
	 * suffix, and the finally block closes the file even when the write fails.
	 */
	@Override
    public void saveToFile(String sFileName, int iCpId) throws IOException
    {
        Configuration.getDictionaryForPrintToTextFile();
        FileOutputStream stream = new FileOutputStream(sFileName + ".pdf");
        try {
            stream.write(mOutputStream.toByteArray());
        } finally {
            stream.close();
        }
    }
    
    /**
     * Copies the print's title, subject and user name into the PDF document information, with
     * empty keywords.
     */
    private void addMetaData() {
        mDocument.addTitle(mPrint.getPrintTitle());
        mDocument.addSubject(mPrint.getPrintSubject());
        mDocument.addKeywords(EMPTY_STRING);
        mDocument.addAuthor(mPrint.getPrintUserName());
        mDocument.addCreator("WAPRO Mobile Android");
    }  

	/**
	 * Adds rows to parent, which is the section's Paragraph, a keep-together one-column table, or
	 * a PdfPTable built for a PrintTable. isTable is true only in the recursive call for a
	 * PrintTable. headerRows and summaryRows tell the border logic where the header and summary
	 * blocks begin and end. keepTogether and printHeaderOnNewPage are only passed on to nested
	 * calls.
	 */
	protected void exportRows(Element parent,List<PrintRow> rows, boolean isTable, boolean keepTogether
			, boolean printHeaderOnNewPage, int headerRows, int summaryRows)
	{
		PdfPCell cell = null;
		int dataRowNo = 0;
		int headerRowNo = 0;
		int summaryRowNo = 0;

		for (PrintRow printRow : rows)
		{

			// mCurrentPageNumber changes only when iText finishes a page, which happens while the
			// section is being added to the document. So this tests the pages finished before the
			// current section was built.
			if (mCurrentPageNumber == 1 || (!printRow.isPrintOnlyOnFirstPage() && (mCurrentPageNumber > 1)))
			{
				// Every row starts at column zero of the inherited horizontal position.
				mCurrentXPos = 0;

				// Extra rows do not advance the data row count. Alternate shading therefore stays
				// in step with real data rows.
				if (!printRow.isExtraRow())
					dataRowNo++;

				List<PrintElement> printElements = printRow.getPrintElements();
				int elementsC = printElements.size();
				Paragraph par = null;

				// A row with no elements still applies its own density and options, so the blank
				// line takes the row's size into the leading. Outside a table the row becomes an
				// empty phrase. Inside a table it becomes one borderless cell spanning every
				// column, 6.8 * 1.6 = 10.88 points high at 17 cpi.
				if (elementsC == 0) {
					setFontDensity(printRow.getFontDensity());
					setFontOptions(printRow.getFontOptions());
					mLastWasEmptyRow = true;
					if (!isTable) {
						mLastWasTable = false;
						par = getPDfRow(par);
						par.add(new Phrase(EMPTY_STRING, mFontSize17Regular));
					} else {
						PdfPTable table = (PdfPTable) parent;
						PdfPCell emptyCell = new PdfPCell(new Phrase(EMPTY_STRING,mFontSize17Regular));
						emptyCell.setColspan(table.getNumberOfColumns());
						emptyCell.setBorder(Rectangle.NO_BORDER);
						emptyCell.setFixedHeight(mCurrentFontSize * 1.6f);
						table.addCell(emptyCell);
					}
					// Density 2 with no options is the state every element returns to. The next
					// row then starts from the same font whatever the last element used.
					setFontDensity(2);
					setFontOptions(0);
				} else {
					mLastWasEmptyRow = false;
					int cellPosition = 1;
					int cellCount = 0;
					boolean iterated = false;
					int align = 1;
					// cellPosition 1 marks the first cell of the row, which draws the left edge of
					// ruled blocks, and cellCount counts the cells produced so far. iterated makes
					// the header and summary row counters advance only once per row.
					for (PrintElement element : printElements) {
						setFontDensity(element.getFontDensity());
						int fontOptions = element.getFontOptions();
						// no underline inside tables
						if (isTable)
							fontOptions = fontOptions & ~4;
						setFontOptions(fontOptions);

				    	// A horizontal line is text built by printHorizontalLine in the current
				    	// font, added to the row's paragraph. Inside a table nothing is added and
				    	// only the font is reset.
				    	if(element instanceof HorizontalLine)
				    	{
				    		if (!isTable) {
				    			mLastWasTable = false;
			    				String str = printHorizontalLine(element);
				    			Phrase phrase = new Phrase(str, mCurrentFont);
			    				par = getPDfRow(par);
				    			par.add(phrase);
				    		}
				    		setFontDensity(2);
				    		setFontOptions(0);
				    	}
						else if (element instanceof PrintTable) {
							// Builds the nested table from relative column widths. The header rows
							// repeat at the top of each page the table spans, and the width is 100
							// percent of the parent.
							PrintTable printTable = (PrintTable) element;
							mPDfTable = new PdfPTable(printTable.getColumsWidths());
							mPDfTable.setHeaderRows(printTable.getHeaderRows());
							mPDfTable.setSkipFirstHeader(printTable.isSkipFirstHeader());
							mPDfTable.setWidthPercentage(100);
							mPDfTable.setKeepTogether(printTable.isKeepTogether());
							mPDfTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
							// Cells added without their own height are 6.8 * 1.6 = 10.88 points
							// high.
							mPDfTable.getDefaultCell().setFixedHeight(
											mFontSize17Regular.getSize() * 1.6f);

							// When the previous output was ordinary text, the spacer in front of
							// the table is half the last row's largest size, e.g. 6.8 * 0.5 = 3.4
							// points. After a table or a blank row it is only 0.1 point.
							boolean lastWasNotEmptyRow = (!mLastWasTable && !mLastWasEmptyRow);
							if (!isTable) {
								cell = new PdfPCell(new Phrase(EMPTY_STRING));
								cell.setColspan(printTable.getColumnsCount());
								cell.setBorder(Rectangle.NO_BORDER);
								cell.setPaddingTop(0.1f);
								cell.setFixedHeight(lastWasNotEmptyRow ? mLastMaxFontSize * 0.5f : 0.1f);
								mPDfTable.addCell(cell);
								// The spacer is counted as one extra header row, so iText treats
								// it as part of the repeated header.
								mPDfTable.setHeaderRows(printTable.getHeaderRows() + 1);
							}
							mLastWasTable = true;

							// The table is attached to its parent before its rows are filled. The
							// rows still reach the page because the document only lays the parent
							// out when exportSection adds it.
							if (parent instanceof Paragraph)
							{
								((Paragraph) parent).add(mPDfTable);
							}
							else if (parent instanceof PdfPTable)
							{
								((PdfPTable) parent).addCell(mPDfTable);
							}

							List<PrintRow> tableRows = printTable.getRows();
							// The recursion fills the table with isTable true. Header and summary
							// counts come from the PrintTable, so the border logic applies to its
							// rows.
							exportRows(mPDfTable, tableRows, true, keepTogether, printHeaderOnNewPage, printTable.getHeaderRows(), printTable.getSummaryRows());
							// A closing 0.1-point spacer spans all columns after the rows, except
							// when the table is itself nested in a table.
							if (!isTable) {
								cell = new PdfPCell(new Phrase(EMPTY_STRING));
								cell.setColspan(printTable.getColumnsCount());
								cell.setBorder(Rectangle.NO_BORDER);
								cell.setPaddingTop(0.1f);
								cell.setFixedHeight(0.1f);
								mPDfTable.addCell(cell);
							}
							// After a nested table the next cell counts as first in the row again,
							// and header counting starts over.
							cellPosition = 1;
							headerRowNo = 0;
						} else if ((element instanceof PrintQRCode)) {
							Bitmap bitmap = element.getBitmap();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The bitmap goes through PNG, which is lossless, so the quality
							// argument has no effect. The bytes are then what Image.getInstance
							// reads.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							boolean setBorders = element.isSetBorders();
							try {
								Image img = Image.getInstance(stream.toByteArray());
								// The code is forced to 200 by 200 points whatever the bitmap
								// size. The cell is added only when the parent is a table, so
								// outside tables the image is dropped.
								img.scaleAbsolute(200f,200f);
								cellCount++;
								PdfPCell mainCell = createMainCell(img, setBorders, element);
								if (isTable && parent instanceof PdfPTable)
									((PdfPTable) parent).addCell(mainCell);

							} catch (BadElementException | IOException e) {
								   ExceptionHandler.handleException(e);
							}
						} else if ((element instanceof PrintBarcode)) {
							Bitmap bitmap = element.getBitmap();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							try {
								Image img = Image.getInstance(stream.toByteArray());
								cellCount++;
								cell = createCell(img);
								// A barcode keeps its own image size and sits at the right edge of
								// its cell. Like the QR code, it is added only to a table parent.
								cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
								if (isTable && parent instanceof PdfPTable)
									((PdfPTable) parent).addCell(cell);

							} catch (BadElementException | IOException e) {
								ExceptionHandler.handleException(e);
							}
						} else {
							// Text outside a table resets the table flag, so the next table or
							// keep-together section gets the half-line spacer again.
							if (!isTable) {
								mLastWasTable = false;
							}

							String str = element.getValue();
				    		align = element.getAlignText();
							// A null value becomes an empty phrase instead of reaching the Phrase
							// constructor.
							if (str == null) str = "";
							Phrase phrase = new Phrase(str, mCurrentFont);
				    		if (isTable) {
				    			// print alignment: 4 = right, 2 = center, anything else = left
				    			switch(align)
				    			{
				    			case 4:
				    				align = Element.ALIGN_RIGHT;
				    				break;
				    			case 2:
				    				align = Element.ALIGN_CENTER;
				    				break;
				    			default:
				    				align = Element.ALIGN_LEFT;
				    				break;
				    			}
								cellCount++;
				                // Table text cells use 1.2 times the font size as leading. With
				                // the descender included, low glyph parts stay inside the
				                // 1.5-point bottom padding.
				                cell = new PdfPCell(phrase);
				                cell.setLeading(0, 1.2f);
				                cell.setPaddingTop(0.5f);
				                cell.setPaddingBottom(1.5f);
				                cell.setUseDescender(true);
				                if (element.getColSpan() > 1) {
				                	cell.setColspan(element.getColSpan());
				                }
				                cell.setVerticalAlignment(Element.ALIGN_TOP);
				                cell.setHorizontalAlignment(align);
				                cell.setNoWrap(false);
				                // In colour mode each text cell draws a thin left line. Its colour
				                // is set below to white or to the background, so it shows as a
				                // column gap or blends in.
				                if (mUseColors) {
					                cell.setBorder(Rectangle.LEFT);
					                cell.setBorderWidthLeft(0.1f);
				                }
				                // element type 1 = header cell, 5 = summary cell
						        if (element.getElementType() == 1 
						        		|| element.getElementType() == 5) {
						        	// With colours on, a separator element whose value is a
						        	// vertical bar gets a white left line, which visually splits
						        	// the filled block. Any other header or summary cell hides the
						        	// line in the fill colour.
						        	if (mUseColors) {
						        		cell.setBackgroundColor(mHeaderBackgroundColor);
						        		if (element.hasSeparator() && "|".equals(element.getSeparator()))
						        			cell.setBorderColorLeft(BaseColor.WHITE);
						        		else
						        			cell.setBorderColorLeft(mHeaderBackgroundColor);
						        	} else {
						        		// Without colours the block is outlined in black. The
						        		// first cell of a row advances the header or summary row
						        		// counter, so the counters number rows rather than cells.
						        		boolean header = (element.getElementType() == 1);
						        		if(header && iterated == false)
						        		{
						        			headerRowNo++;
						        			iterated = true;
						        		}
						        		if (!header && iterated == false) {
						        			summaryRowNo++;
						        			iterated = true;
						        		}
						    			// The first row of a block gets the top rule, the last row
						    			// the bottom rule, and rows in between only side rules. A
						    			// block of one row is both first and last and gets top and
						    			// bottom on every cell.
						    			if(header && headerRowNo == 1 || !header && summaryRowNo == 1)
						    			{
						    				if (header && headerRowNo == headerRows || !header && summaryRowNo == summaryRows)
						    				{
						    					// After the first cell, header cells close each
						    					// column with a right rule. Summary cells draw the
						    					// right rule only on the cell that brings cellCount
						    					// to the table's column count, leaving one outer
						    					// frame around the summary row.
						    					if (cellPosition == 0)
						    					{
						    						if (!header && cellCount != mPDfTable.getNumberOfColumns())
						    								cell.setBorder(Rectangle.BOTTOM | Rectangle.TOP);
						    						else
						    						{
						    							cell.setBorder(Rectangle.BOTTOM | Rectangle.TOP | Rectangle.RIGHT);
						    							cell.setBorderWidthRight(0.1f);
						    							cell.setBorderColorRight(BaseColor.BLACK);
						    						}
						    						cell.setBorderWidthTop(0.1f);
						    						cell.setBorderWidthBottom(0.1f);
								    				cell.setBorderColorTop(BaseColor.BLACK);
								    				cell.setBorderColorBottom(BaseColor.BLACK);           
										        } else {
										        	// The first cell of the row opens the frame with a
										        	// left rule. A header cell, or any cell of a
										        	// one-column table, also closes it on the right,
										        	// e.g. a one-row header gets a full box on every
										        	// cell.
										        	if (!header && mPDfTable.getNumberOfColumns() != 1)
										        		cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.TOP);
										        	else
									        		{
									        			cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP);
									        			cell.setBorderWidthRight(0.1f);
									        			cell.setBorderColorRight(BaseColor.BLACK);
									        		}
										        	cell.setBorderWidthLeft(0.1f);
										        	cell.setBorderWidthTop(0.1f);
										        	cell.setBorderWidthBottom(0.1f);
										        	cell.setBorderColorLeft(BaseColor.BLACK);
										        	cell.setBorderColorTop(BaseColor.BLACK);
										        	cell.setBorderColorBottom(BaseColor.BLACK);
										        	cellPosition = 0;
							                    }
						    				}
						    				else
						    				{
						    					// Middle rows of a multi-row block: the cell that
						    					// opens the top row gets top and left rules, and the
						    					// cells after it get top rules with right rules
						    					// where the frame closes.
						    					if (cellPosition == 0)
						    					{
						    						if (!header && cellCount != mPDfTable.getNumberOfColumns())
						    							cell.setBorder(Rectangle.TOP);
						    						else
						    						{
						    							cell.setBorder(Rectangle.TOP | Rectangle.RIGHT);
						    							cell.setBorderWidthRight(0.1f);
						    							cell.setBorderColorRight(BaseColor.BLACK);
						    						}
							    				cell.setBorderWidthTop(0.1f);
							    				cell.setBorderColorLeft(BaseColor.BLACK);
									    		cell.setBorderColorTop(BaseColor.BLACK);
						    					}
						    					else
						    					{
						    						if (!header && mPDfTable.getNumberOfColumns() != 1)
						    							cell.setBorder(Rectangle.TOP | Rectangle.LEFT);
						    						else
						    						{
						    							cell.setBorder(Rectangle.TOP | Rectangle.RIGHT | Rectangle.LEFT);
						    							cell.setBorderWidthRight(0.1f);
						    							cell.setBorderColorRight(BaseColor.BLACK);
						    						}
									        		cell.setBorderWidthLeft(0.1f);
									        		cell.setBorderWidthTop(0.1f);
							    					cell.setBorderColorLeft(BaseColor.BLACK);
											        cell.setBorderColorTop(BaseColor.BLACK);
									        		cellPosition = 0;
						    					}
						    				}
						    			}
						    			else if (header && headerRowNo < headerRows || !header && summaryRowNo < summaryRows)
										{
											// Middle rows draw only vertical rules: left on the
											// first cell, and right on header cells or on the
											// summary cell that completes the column count.
											if (cellPosition == 0)
											{
												if (header || cellCount == mPDfTable.getNumberOfColumns())
												{
													cell.setBorder(Rectangle.RIGHT);
													cell.setBorderWidthRight(0.1f);
													cell.setBorderColorRight(BaseColor.BLACK);
												}
											}
                                            else
							                {
												if (header || mPDfTable.getNumberOfColumns() == 1)
												{
													cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
													cell.setBorderWidthRight(0.1f);
													cell.setBorderWidthLeft (0.1f);
													cell.setBorderColorRight(BaseColor.BLACK);
													cell.setBorderColorLeft(BaseColor.BLACK);
												}
							                    cellPosition = 0;
							                }
										}
										else
										{
						    				// The last row of the block carries the bottom rule,
						    				// plus the same left and right rules as the rows
						    				// above, so the frame closes under the block.
						    				if (cellPosition == 0)
							                {
							                	if (!header && cellCount != mPDfTable.getNumberOfColumns())
							                	{
							                        cell.setBorder(Rectangle.BOTTOM);
							                	}
								                else
								                {
									                cell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
									                cell.setBorderWidthRight(0.1f);
									                cell.setBorderColorRight(BaseColor.BLACK);
								                }
							                	cell.setBorderWidthBottom(0.1f);
								                cell.setBorderColorBottom(BaseColor.BLACK);
							                }
							                else
							                {
						                		if (header || mPDfTable.getNumberOfColumns() == 1)
						                		{
						                			cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
						                			cell.setBorderWidthRight(0.1f);
						                			cell.setBorderColorRight(BaseColor.BLACK);
						                		}
						               			else
						               			{
						               				cell.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
						               			}
						                		cell.setBorderWidthLeft(0.1f);
						                		cell.setBorderWidthBottom(0.1f);
							                	cell.setBorderColorLeft(BaseColor.BLACK);											       
							                	cell.setBorderColorBottom(BaseColor.BLACK);
							                	cellPosition = 0;
							                }
						        		}
					            	}
						        }
						        // element type 2 = free cell, 3 = shaded on every row, 4 = shaded on every second row
						        else if (element.getElementType() == 2 
							    		|| element.getElementType() == 3 
							    		|| element.getElementType() == 4) {

					        		// In colour mode type 3 is always filled and type 4 only on
					        		// even data rows, e.g. rows 2, 4 and 6. The left line takes
					        		// the fill colour on filled cells and white on the others.
					        		boolean isShadow100 = (element.getElementType() == 3);
					        		boolean isShadow50 = (element.getElementType() == 4);
					        		if (mUseColors) {
						        		if ((dataRowNo % 2 == 0 && isShadow50) || isShadow100) {
						        			cell.setBackgroundColor(mCellBackgroundColor);
						        			cell.setBorderColorLeft(mCellBackgroundColor);
						        		} else
						        			cell.setBorderColorLeft(BaseColor.WHITE);
					        		}
					        		else if (isShadow50 && !printRow.isExtraRow() && (dataRowNo > 1)) {
					        			// Without colours, type 4 rows are separated by a thin top
					        			// rule from the second data row on. Extra rows never get
					        			// the rule.
					        			cell.setBorder(Rectangle.TOP);
					        			cell.setBorderWidthTop(0.1f);
					        			cell.setBorderColorTop(BaseColor.BLACK);
					        		} else {
					        			cell.setBorder(Rectangle.NO_BORDER);
					        		}
					        		// A data cell ends a header or summary sequence, so the next
					        		// ruled cell is treated as the first of its row again.
					        		cellPosition = 1;
					            }
						        else {
						        	// Element types other than 1 to 5 get no border in either
						        	// mode.
						        	cell.setBorder(Rectangle.NO_BORDER);
						        }
								((PdfPTable) parent).addCell(cell);
							} else {
								// Outside tables all text elements of a row share one paragraph,
								// so they run on one line, each in its own font.
								par = getPDfRow(par);
								par.add(phrase);
							}
							// Each element returns to the default density and options, so its
							// settings never leak into the next element.
							setFontDensity(2);
                    		setFontOptions(0);
						}	
					}
				}
				// getLeading is called once per row, even for table rows. It shifts this row's
				// largest size into mLastMaxFontSize and resets the row maximum.
				float leading = getLeading();
                mLastLeading = leading;
				if (par != null) {
					if (!isTable) {
						// Fixed leading with a multiplier of zero gives the row exactly the
						// computed height. The newline chunk ends the row so the next paragraph
						// starts on a new line.
						par.setLeading(leading, 0f);
						par.add(Chunk.NEWLINE);
						if (parent instanceof Paragraph)
							((Paragraph) parent).add(par);
						else if (parent instanceof PdfPTable) {
							// Inside a keep-together section each row becomes its own borderless
							// cell. The height is 1.7 times the row's largest size, already moved
							// into mLastMaxFontSize, e.g. 9.6 * 1.7 = 16.32 points.
							cell = new PdfPCell(par);
							cell.setBorder(Rectangle.NO_BORDER);
							cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
							cell.setBorder(Rectangle.NO_BORDER);
							cell.setPaddingTop(0.1f);
							cell.setFixedHeight(mLastMaxFontSize * 1.7f);
							cell.setNoWrap(false);
							((PdfPTable) parent).addCell(cell);
						}
					} 
					// Adds the row's leading to the inherited section height. Table rows never
					// create a paragraph, so they add nothing here.
					mCurrentSectionHeight += par.getTotalLeading();
				}
			}
		}
	}

	/**
	 * The image sits inside a one-column table so negative padding can shift it: 20 points down,
	 * and 25 points left for an online element. Its horizontal alignment comes from the element.
	 * The outer cell has a full box only when the element asks for borders.
	 */
	private PdfPCell createMainCell(Image img, boolean setBorders, PrintElement element) {
		PdfPCell mainCell = null;
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell(img, false);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingBottom(-20f);
		cell.setPaddingLeft(element.isOnline() ? -25f : 0f);
		cell.setHorizontalAlignment(element.getHorizontalAlignment());
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		table.addCell(cell);
		mainCell = new PdfPCell(table);
		if(!setBorders)
		{
			mainCell.setBorder(Rectangle.NO_BORDER);
		}
		else
		{
			mainCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
		}

		return mainCell;
	}

	/**
	 * Barcode cell with small padding and top alignment. In colour mode it draws the same thin
	 * left line as text cells.
	 */
	private PdfPCell createCell(Image img) {
		PdfPCell cell = new PdfPCell(img);
		cell.setLeading(0, 1.2f);
		cell.setPaddingTop(1.5f);
		cell.setPaddingLeft(1.0f);
		cell.setPaddingRight(1.0f);
		cell.setPaddingBottom(1.5f);
		cell.setUseDescender(true);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		if (mUseColors) {
			cell.setBorder(Rectangle.LEFT);
			cell.setBorderWidthLeft(0.1f);
		}
		return cell;

	}
	
	/**
	 * Creates the row's paragraph on first use with zero leading. All text of a row then shares
	 * one paragraph, and exportRows sets the real leading when the row ends.
	 */
	private Paragraph getPDfRow(Paragraph par) {
    	if (par == null)
    		par = new Paragraph(0f);
    	return par;
    }
    
	/**
	 * Sections with no rows add nothing. A keep-together section is wrapped in a one-column table
	 * with keep-together on, so iText moves the whole section to a new page when it does not fit.
	 * Other sections are a plain paragraph that may break across pages.
	 */
	@Override
	protected void exportSection(PrintSection section, boolean pageBreak) {
		List<PrintRow> printRows = section.getRows();
		mCurrentSectionHeight = 0;
		boolean keepTogether = section.isKeepTogether();
		boolean printHeaderOnNewPage = section.isPrintHeaderOnNewPage();
		
		if(printRows.size() > 0)
		{
			Element newSection = keepTogether ? new PdfPTable(new float[] { 100f }): new Paragraph(0f);
			if (keepTogether) {
				PdfPTable sectionTable = (PdfPTable) newSection;
				sectionTable.setWidthPercentage(100);
				sectionTable.setKeepTogether(true);
				sectionTable.getDefaultCell().setNoWrap(false);
				PdfPCell cell = new PdfPCell(new Phrase(EMPTY_STRING));
				cell.setBorder(Rectangle.NO_BORDER);
				cell.setPaddingTop(0.1f);
				// The spacer is 0.1 point after a table, and otherwise half the previous row's
				// largest size, e.g. 3.4 points after a 17 cpi row.
				cell.setFixedHeight(mLastWasTable ? 0.1f : mLastMaxFontSize * 0.5f);
				sectionTable.addCell(cell);
			}
			exportRows(newSection, printRows, false, keepTogether, printHeaderOnNewPage, 0,0);
			
			try {
				// Adding the section lays it out onto pages. The page event fires here, advancing
				// the page counter for the next section.
				mDocument.add(newSection);
				// A keep-together section counts as a table for the next spacer. This line only
				// ever sets the flag to true, and only exportRows clears it.
				if (!mLastWasTable) mLastWasTable = keepTogether;
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Row height is the largest size times 1.355, plus 0.355 times the previous row's size when
	 * that one was larger. After a 13.6-point row, a 9.6-point row gets 13.008 + 4.828 ≈ 17.84
	 * points. Calling it also ends the row: the maximum moves into mLastMaxFontSize and restarts
	 * at 6.8.
	 */
	private float getLeading()
	{
		float leading = mRowMaxFontSize * ROW_HEIGHT_FACTOR;
		if (mLastMaxFontSize > mRowMaxFontSize) {
			leading += mLastMaxFontSize * (ROW_HEIGHT_FACTOR - 1f);
		}
		mLastMaxFontSize = mRowMaxFontSize;
		mRowMaxFontSize = SIZE_17_CPI;
		return leading;
	}
	
	/**
	 * Returns no code, since the PDF carries no printer codes. It sets 80 characters per line and
	 * the 10 cpi size, and raises the row maximum. The font itself changes only in setFontOptions,
	 * so density must be set before options, as exportRows does.
	 */
	@Override
    protected String setFont10Cpi()
    {
        String code = EMPTY_STRING;
        mPageWidthChar = 80;
        mCurrentFontSize = SIZE_10_CPI;
        if (mRowMaxFontSize < mCurrentFontSize)
        	mRowMaxFontSize = mCurrentFontSize;
        return code;
    }

    /**
     * Same as setFont10Cpi with 96 characters per line and 9.6 points.
     */
    @Override
    protected String setFont12Cpi()
    {
        String code = EMPTY_STRING;
        mPageWidthChar = 96;
        mCurrentFontSize = SIZE_12_CPI;
        if (mRowMaxFontSize < mCurrentFontSize)
        	mRowMaxFontSize = mCurrentFontSize;
        return code;
    }


    /**
     * Same as setFont10Cpi with 136 characters per line and 6.8 points, the smallest size and the
     * one the row maximum resets to.
     */
    @Override
    protected String setFont17Cpi()
    {
        String code = EMPTY_STRING;
        mPageWidthChar = 136;
        mCurrentFontSize = SIZE_17_CPI;
        if (mRowMaxFontSize < mCurrentFontSize)
        	mRowMaxFontSize = mCurrentFontSize;
        return code;
    }

    /**
     * Leaves the current size and font unchanged, so a 20 cpi request keeps whatever pitch was
     * last set.
     */
    @Override
    protected String setFont20Cpi()
    {
        return EMPTY_STRING;
    }

    /**
     * Style switches produce no output here. Bold, italic and underline take effect only through
     * the font that setFontOptions selects.
     */
    @Override
    protected String setBold(boolean isOn)
    {
        return EMPTY_STRING;
    }

    @Override
    protected String setItalic(boolean isOn)
    {
        return EMPTY_STRING;
    }

    @Override
    protected String setUnderline(boolean isOn)
    {
        return EMPTY_STRING;
    }

    /**
     * Double width and double height are one case here, matching setFontOptions, which doubles the
     * point size for either flag.
     */
    @Override
    protected String setDoubleWide(boolean isOn)
    {
        return setDoubleHeight(isOn);
    }
    
    @Override
    protected String setDoubleHeight(boolean isOn)
    {
        return EMPTY_STRING;
    }

    /**
     * Line and page breaks come from paragraphs and iText pagination, so no control characters are
     * emitted.
     */
    @Override
    protected String getNewLine()
    {
        return EMPTY_STRING;
    }
    
    @Override
    protected String getFormFeed()
    {
        return EMPTY_STRING;
    }
   
    /**
     * Folds the flags that isFontOptionEnable reports into a 0 to 15 index, with flags 8 and 16
     * both mapping to 8. It then picks the font for the current pitch. For example, options 13 (1
     * + 4 + 8) at 12 cpi select the double bold underline font and raise the row maximum to 19.2.
     */
    @Override
    protected String setFontOptions(int fontOptions) {
    	// options: 1 = bold, 2 = italic, 4 = underline, 8 = double wide or double height
    	int options = 0;
    	if (isFontOptionEnable(fontOptions, 1))
    		options += 1;
    	if (isFontOptionEnable(fontOptions, 2))
    		options += 2;
    	if (isFontOptionEnable(fontOptions, 4))
    		options += 4;
    	if (isFontOptionEnable(fontOptions, 8) 
    			|| isFontOptionEnable(fontOptions, 16))
    		options += 8;
    	
    	// Exact float comparison works because mCurrentFontSize is only ever assigned one of the
    	// three constants. Any value other than the 10 or 12 cpi size falls through to the 17 cpi
    	// table.
    	if (mCurrentFontSize == SIZE_10_CPI) {
	    	switch (options) {
	    		case 0:
	    			mCurrentFont = mFontSize10Regular;
	    			break;
	    		case 1:
	    			mCurrentFont = mFontSize10Bold;
	    			break;
	    		case 2:
	    			mCurrentFont = mFontSize10Italic;
	    			break;
	    		case 3:
	    			mCurrentFont = mFontSize10BoldItalic;
	    			break;
	    		case 4:
	    			mCurrentFont = mFontSize10Underline;
	    			break;
	    		case 5:
	    			mCurrentFont = mFontSize10BoldUnderline;
	    			break;
	    		case 6:
	    			mCurrentFont = mFontSize10ItalicUnderline;
	    			break;
	    		case 7:
	    			mCurrentFont = mFontSize10BoldItalicUnderline;
	    			break;
	    		case 8:
	    			mCurrentFont = mFontSize10DoubleWideRegular;
	    			// Doubled fonts raise the row maximum themselves, because setFont10Cpi only
	    			// accounted for the normal 11.5-point size.
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 9:
	    			mCurrentFont = mFontSize10DoubleWideBold;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    				mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 10:
	    			mCurrentFont = mFontSize10DoubleWideItalic;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 11:
	    			mCurrentFont = mFontSize10DoubleWideBoldItalic;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 12:
	    			mCurrentFont = mFontSize10DoubleWideUnderline;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 13:
	    			mCurrentFont = mFontSize10DoubleWideBoldUnderline;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 14:
	    			mCurrentFont = mFontSize10DoubleWideItalicUnderline;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		case 15:
	    			mCurrentFont = mFontSize10DoubleWideBoldItalicUnderline;
	    			if (mRowMaxFontSize < SIZE_10_CPI_DOUBLE)
	    		    	mRowMaxFontSize = SIZE_10_CPI_DOUBLE;
	    			break;
	    		// The index never exceeds 15 here, so the default case leaves the current font as
	    		// it was.
	    		default:
	    			break;
	    	}
    	} else if (mCurrentFontSize == SIZE_12_CPI) {
	    	switch (options) {
				case 0:
					mCurrentFont = mFontSize12Regular;
					break;
				case 1:
					mCurrentFont = mFontSize12Bold;
					break;
				case 2:
					mCurrentFont = mFontSize12Italic;
					break;
				case 3:
					mCurrentFont = mFontSize12BoldItalic;
					break;
				case 4:
					mCurrentFont = mFontSize12Underline;
					break;
				case 5:
					mCurrentFont = mFontSize12BoldUnderline;
					break;
				case 6:
					mCurrentFont = mFontSize12ItalicUnderline;
					break;
				case 7:
					mCurrentFont = mFontSize12BoldItalicUnderline;
					break;
				case 8:
					mCurrentFont = mFontSize12DoubleWideRegular;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 9:
					mCurrentFont = mFontSize12DoubleWideBold;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 10:
					mCurrentFont = mFontSize12DoubleWideItalic;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 11:
					mCurrentFont = mFontSize12DoubleWideBoldItalic;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 12:
					mCurrentFont = mFontSize12DoubleWideUnderline;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 13:
					mCurrentFont = mFontSize12DoubleWideBoldUnderline;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 14:
					mCurrentFont = mFontSize12DoubleWideItalicUnderline;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				case 15:
					mCurrentFont = mFontSize12DoubleWideBoldItalicUnderline;
					if (mRowMaxFontSize < SIZE_12_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_12_CPI_DOUBLE;
					break;
				default:
					break;

	    	}
	    } else {
	    	switch (options) {
				case 0:
					mCurrentFont = mFontSize17Regular;
					break;
				case 1:
					mCurrentFont = mFontSize17Bold;
					break;
				case 2:
					mCurrentFont = mFontSize17Italic;
					break;
				case 3:
					mCurrentFont = mFontSize17BoldItalic;
					break;
				case 4:
					mCurrentFont = mFontSize17Underline;
					break;
				case 5:
					mCurrentFont = mFontSize17BoldUnderline;
					break;
				case 6:
					mCurrentFont = mFontSize17ItalicUnderline;
					break;
				case 7:
					mCurrentFont = mFontSize17BoldItalicUnderline;
					break;
				case 8:
					mCurrentFont = mFontSize17DoubleWideRegular;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 9:
					mCurrentFont = mFontSize17DoubleWideBold;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 10:
					mCurrentFont = mFontSize17DoubleWideItalic;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 11:
					mCurrentFont = mFontSize17DoubleWideBoldItalic;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 12:
					mCurrentFont = mFontSize17DoubleWideUnderline;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 13:
					mCurrentFont = mFontSize17DoubleWideBoldUnderline;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 14:
					mCurrentFont = mFontSize17DoubleWideItalicUnderline;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				case 15:
					mCurrentFont = mFontSize17DoubleWideBoldItalicUnderline;
					if (mRowMaxFontSize < SIZE_17_CPI_DOUBLE)
						mRowMaxFontSize = SIZE_17_CPI_DOUBLE;
					break;
				default:
					break;

	    	}
	    }
    	// The raw flags are kept in the inherited field, including bits that did not change the
    	// chosen font.
    	mFontOptions = fontOptions;
    	return EMPTY_STRING;
	}

	/**
	 * Concatenates every page of each input file, in array order, into one new PDF at result. The
	 * output file is closed in the finally block even when reading or copying throws.
	 */
	public static void mergePDFFiles(String[] files, String result)
			throws DocumentException, IOException
	{
		Document document = new Document();
		FileOutputStream out = new FileOutputStream(result);
		try {
		PdfCopy copy = new PdfCopy(document, out);
		document.open();
		PdfReader reader;
		int n;
		for (int i = 0; i < files.length; i++) {
			reader = new PdfReader(files[i]);
			n = reader.getNumberOfPages();
			// The pre-increment turns the 0-based counter into iText's 1-based page numbers, so
			// pages 1 to n are copied.
			for (int page = 0; page < n;) {
				copy.addPage(copy.getImportedPage(reader, ++page));
			}
			// freeReader writes out what was imported from this reader, so it can be closed before
			// the next file is opened.
			copy.freeReader(reader);
			reader.close();
		}
		document.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Inner, non-static class, so it can advance the enclosing exporter's page counter. iText
	 * calls onEndPage once for each page it completes.
	 */
	class PdfPageEvent extends PdfPageEventHelper {

    	@Override
		public void onEndPage(PdfWriter writer, Document document) {
			mCurrentPageNumber++;
		}

	}

}
