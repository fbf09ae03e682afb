/*
 * Assigns and tracks document numbers per user, document category, document type, resource and
 * period, kept as NextValue rows in dbo_DocNumeration. getNumber reads the numbering definition
 * and the stored next value, expands the definition's template mask token by token into number
 * text, and steps past numbers already held by saved documents or listed by the caller. commit
 * raises the stored next value once a number is used, and rollback lowers it by one when the
 * withdrawn number was the last one given. Reads and writes must hit the same row, so both sides
 * zero the resource id under the same rule and take the period from the same date choice.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.Till;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.docNumeration.DocNumeration;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.NumerationDef;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;

public class DocNumerationRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Connection to the configured database, obtained once in the constructor; every query in this
	 * class runs through it.
	 */
	private IDbConnector _connector = null;
	
	/**
	 * One row per user, category, type, resource and period; NextValue is the number the next
	 * document in that series will get.
	 */
	private final static String SelectQuery = "SELECT NextValue" +
											  " FROM dbo_DocNumeration" +
											  " WHERE UserId=@UserId AND DocumentCategory=@DocumentCategory AND DocumentType=@DocumentType" + 
											  " AND ResourceId=@ResourceId AND Period=@Period";
	
	/**
	 * A new row starts at NextValue 1, which matches the 1 that getNextId returns right after
	 * inserting it.
	 */
	private final static String InsertQuery = "INSERT INTO dbo_DocNumeration (UserId,DocumentCategory,DocumentType,ResourceId,Period,NextValue)" +
											  " VALUES (@UserId,@DocumentCategory,@DocumentType,@ResourceId,@Period,1)";
	
	/**
	 * Uses the same five-column key as the select, so it changes exactly the row that getNextId
	 * read.
	 */
	private final static String UpdateQuery = "UPDATE dbo_DocNumeration SET NextValue=@NextValue" +
											  " WHERE UserId=@UserId AND DocumentCategory=@DocumentCategory AND DocumentType=@DocumentType" + 
											  " AND ResourceId=@ResourceId AND Period=@Period";
	
	/**
	 * Result holder filled by getToken: which mask code was found and how many times it repeats in
	 * a row, which parse uses to step through the mask.
	 */
	class TToken
	{
		int tokenLength;
		TokenType tokenType;	
	}
	
	public DocNumerationRepository(RepositoryIdentity identity) throws LibraryException, Exception
	{
		super(identity);
		
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}
	
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return null;
	}
	
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}
	
	/**
	 * Builds a numbering entity from the current reader row, looking each column up by name so the
	 * column order in the result does not matter.
	 */
	private DocNumeration createEntity(IDataReader reader) throws Exception
	{
		int userIdOrdinal = reader.getOrdinal("UserId");
		int documentCategoryOrdinal = reader.getOrdinal("DocumentCategory");
		int documentTypeOrdinal = reader.getOrdinal("DocumentType");
		int resourceIdOrdinal = reader.getOrdinal("ResourceId");
		int periodOrdinal = reader.getOrdinal("Period");
		int nextValueOrdinal = reader.getOrdinal("NextValue");
		
		Integer userId = reader.getInt32(userIdOrdinal);
		Integer docCategory = reader.getInt32(documentCategoryOrdinal);
		Integer docType = reader.getInt32(documentTypeOrdinal);
		Integer resourceId = reader.getInt32(resourceIdOrdinal);
		String period = reader.getString(periodOrdinal);
		Integer nextValue = reader.getInt32(nextValueOrdinal);
		
		return new DocNumeration(userId, docCategory, docType, resourceId, period, nextValue);
	}
	
	/**
	 * Returns the stored NextValue for the current user and the given key, creating the row when
	 * it is absent. A newly inserted row yields 1; a failed query or insert yields 0 and the error
	 * is not passed on, so 0 means no number could be read. The caller passes resourceId already
	 * zeroed where the definition ignores it.
	 */
	private int getNextId(DocumentCategory docCategory, int docType, int resourceId, String period)
	{
		int nextId = 0;
		
		List<DbParameterSingleValue> l = new ArrayList<DbParameterSingleValue>();

		// The user id comes from the application context, so every user keeps separate counters.
		l.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()));
		l.add(createParameter("@DocumentCategory", DbType.Integer, docCategory.getValue()));
		l.add(createParameter("@DocumentType", DbType.Integer, docType));
		l.add(createParameter("@ResourceId", DbType.Integer, resourceId));
		l.add(createParameter("@Period", DbType.Text, new String(period)));

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		query.addParameterListWithValue(l);
		
		try
		{
			Object nextValue = _connector.executeScalar(query);
			
			// Jeśli wynik nie istnieje, zakładamy zapytaniem INSERT wpis w tabeli DocNumeration
			// (dodanie obiektu numeracji dla nowej kombinacji: UserId + DocCategory + DocType + ResourceId + Period)
			if (nextValue == null)
			{
				nextId = 0;
				try
				{	
					// The insert runs in its own transaction; on failure it is rolled back and
					// nextId stays 0.
					_connector.beginTransaction("DocNumerationRepository/getNextId");
					query.setQueryTemplate(InsertQuery);
					// The insert uses the same five key parameters as the select, so the same list
					// is attached again.
					query.addParameterListWithValue(l);
					_connector.executeNonQuery(query);
					nextId = 1;
					_connector.commitTransaction();
				}
				catch (Exception e)
				{
					this._connector.rollbackTransaction();
				}
			}
			else
				nextId = (Integer)nextValue;
		}
		catch (Exception e)
		{
			// Nie rzucamy wyjątku, nextId jest równe 0
			nextId = 0;
		}
		
		return nextId;
	}
	
	/**
	 * Overwrites NextValue for the row chosen by the key. It reloads the numbering definition and
	 * zeroes resourceId under the same rule as getNumerationContext, because commit and rollback
	 * pass the context's unzeroed resource id; without this the update would miss the row that
	 * getNextId read. Unlike getNextId, failures propagate, and an update on a missing row writes
	 * nothing.
	 */
	private void setNextId(DocumentCategory docCategory, int docType, int resourceId, String period, int nextValue) throws Exception
	{
		NumerationDef numDef = new DocNumerationDefRepository(null).getNumerationDef(docCategory, docType, resourceId);
		boolean ignoreResourceId = (docCategory == DocumentCategory.TradeDocument) || (numDef.dependency == ResourceDependency.Independent);

		List<DbParameterSingleValue> l = new ArrayList<DbParameterSingleValue>(); 

		l.add(createParameter("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()));
		l.add(createParameter("@DocumentCategory", DbType.Integer, docCategory.getValue()));
		l.add(createParameter("@DocumentType", DbType.Integer, docType));
		l.add(createParameter("@ResourceId", DbType.Integer, ignoreResourceId ? 0 : resourceId));
		l.add(createParameter("@Period", DbType.Text, new String(period)));
		l.add(createParameter("@NextValue", DbType.Integer, nextValue));

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(UpdateQuery);
		query.addParameterListWithValue(l);
		
		_connector.executeNonQuery(query);
	}
	
	/**
	 * Builds the period key: a four-digit year for Year, a two-digit month, a slash and a
	 * four-digit year for Month, and an empty string for Continuous, so continuous numbering uses
	 * a single row per key. Date's year getter is offset by 1900 and its month getter starts at 0,
	 * hence the additions.
	 */
	private String getPeriod(NumPeriod numPeriod, Date currentDate)
	{
		String periodStr1 = ""; // człon roku
		String periodStr2 = ""; // człon miesiąca
		String periodStr = ""; // łączone roku i miesiąca
		
		if (numPeriod == NumPeriod.Year)
		{
			// pobierz bieżący rok
			periodStr1 = String.format("%4d", currentDate.getYear()+1900);
		}
				
		if (numPeriod == NumPeriod.Month )
		{
			// pobierz bieżący miesiąc
			periodStr2 = String.format("%02d/%4d", currentDate.getMonth()+1, currentDate.getYear()+1900);
		}
				
		periodStr = periodStr1 + periodStr2;
		 
		return periodStr;
	}
	
	/**
	 * Gathers what numbering needs for one document: the original resource id (kept for resource
	 * symbols in the mask), the period from the definition and date, the stored next number, and
	 * the mask. Trade documents and definitions marked Independent are counted under resource 0,
	 * so all resources share one counter.
	 */
	private NumerationContext getNumerationContext(DocumentCategory docCategory, int docType, Integer resourceId, Date documentDate) throws Exception
	{
		NumerationDef numDef = new DocNumerationDefRepository(null).getNumerationDef(docCategory, docType, resourceId);
		
		boolean ignoreResourceId = (docCategory == DocumentCategory.TradeDocument) || (numDef.dependency == ResourceDependency.Independent);
        NumerationContext nc = new NumerationContext();
		
		nc.resourceId = resourceId;
		nc.period = getPeriod(numDef.period, documentDate);		
		nc.nextNumer = getNextId(docCategory, docType, ignoreResourceId ? 0 : resourceId, nc.period);
		nc.templateMask = numDef.templateMask;
		
		return nc;
	}
	
	/**
	 * Classifies the mask character at checkedIndex and measures how many times it repeats in a
	 * row. For example, in mask "ZO/###" at index 3 the code '#' runs to the end, giving an
	 * AutoNumber token of length 3. Any other character is a literal of length 1.
	 */
	private void getToken(char numerCode, int checkedIndex, String maskStr, TToken token)
	{
		switch (numerCode)
		{
			case '#':
			{
				token.tokenType = TokenType.TKAutoNumber;
				break;
			}
			case '$':
			{
				token.tokenType = TokenType.TKYear;
				break;
			}
			case '@':
			{
				token.tokenType = TokenType.TKMonth;
				break;
			}
			case '*':
			{
				token.tokenType = TokenType.TKResource;
				break;
			}
			case '?':
			{
				token.tokenType = TokenType.TKCustomer;
				break;
			}
			case '^':
			{
				token.tokenType = TokenType.TKDeviceSymbol;
				break;
			}
            case '&': {
                token.tokenType = TokenType.TKOfferNumber;
                break;
            }
			default:
			{
				token.tokenType = TokenType.TKNothing;
				break;
			}
		}
		
		int tokenLength = 0;
		if (token.tokenType != TokenType.TKNothing)
		{
			tokenLength = 1;
			// długością tokena jest liczba powtarzających się kodów w masce
			if (checkedIndex+1 < maskStr.length())
				do
				{
					// The index checks keep the run from reading past the end of the mask; a code
					// in the last position keeps length 1.
					if (maskStr.charAt(checkedIndex+tokenLength) == numerCode)
						tokenLength++;
					else
						break;
				}
				while ((checkedIndex+tokenLength) < maskStr.length());
		}
		else
			tokenLength = 1;
		
		token.tokenLength = tokenLength; 
	}
	
	/**
	 * Expands one token into text using parmObj, with widths taken from tokenLength. Numbers are
	 * zero-padded to that width but never cut, so 1234 under "##" stays "1234". The year keeps its
	 * last tokenLength digits, the month is always two digits whatever the run length, the
	 * resource symbol keeps its first tokenLength characters and the device symbol its last ones,
	 * and the customer feature is used whole. A missing customer, feature, user or system id gives
	 * an empty string.
	 */
	private String parseToken(TToken token, TParseParam parmObj) throws Exception
	{
		String tokenStr = "";
		
		if (token.tokenType == TokenType.TKAutoNumber)
			tokenStr = String.format(String.format("%%0%dd", token.tokenLength), parmObj.nextFreeNumber);
		else
		if (token.tokenType == TokenType.TKYear)
		{
			// The full year is formatted first and then cut from the left, so "$$" keeps the last
			// two digits.
			tokenStr = String.format("%d", parmObj.iDate.getYear()+1900);
			tokenStr = tokenStr.substring(tokenStr.length()-token.tokenLength);
		}
		else
		if (token.tokenType == TokenType.TKMonth)
			tokenStr = String.format("%02d", parmObj.iDate.getMonth()+1);
		else
		if (token.tokenType == TokenType.TKResource)
		{
			// pobierz symbol zasobu
			tokenStr = getResourceSymbol(parmObj.iDocCategory, parmObj.resourceId);
			if (tokenStr.length() >= token.tokenLength)
				// przytnij do pierwszych znaków symbolu
				tokenStr = tokenStr.substring(0, token.tokenLength);
		}
		else
		if (token.tokenType == TokenType.TKCustomer)
		{
			if (parmObj.customer != null)
			if (parmObj.customer.getDistinguishFeat() != null)
				tokenStr = parmObj.customer.getDistinguishFeat();
		}
		else
		if (token.tokenType == TokenType.TKDeviceSymbol)
		{			
			Integer userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
			// The user comes from the cached dictionary first; the repository lookup runs only on
			// a cache miss.
			User user = (User)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.User, userId);
			if (user == null)
				user = (User)new UserRepository(null).find(new EntityIdentity("UserId", userId.intValue()));
			String systemId = "";
			if (user != null)
				if (user.getSystemId() != null)
					systemId = user.getSystemId();
			tokenStr = systemId;
			// przytnij do ostatnich znaków symbolu
			if (tokenStr.length() >= token.tokenLength)
				tokenStr = tokenStr.substring(tokenStr.length() - token.tokenLength);
		}
        else if (token.tokenType == TokenType.TKOfferNumber)
        {
           // The offer number is zero-padded to the run length, in the same way as the auto
           // number.
           String mask = String.format("%%0%dd", token.tokenLength);
		   tokenStr = String.format(mask, parmObj.offerDocumentNumber);
        }

		return tokenStr;
	}
	
	private String parse(String maskStr, TParseParam parmObj) throws Exception
	{
		String str = "";
		
		int i = 0;
		while (i < maskStr.length())
		{
			TToken token = new TToken();
			getToken(maskStr.charAt(i), i, maskStr, token);
			if (token.tokenType != TokenType.TKNothing)
				str += parseToken(token, parmObj);
			else
				str += maskStr.charAt(i);
			// Moving ahead by the run length consumes the whole run, so a run of repeated codes is
			// expanded only once.
			i += token.tokenLength;
		}

		return str;
	}
	
	/**
	 * Returns the symbol of the warehouse or till behind the document's resource, or an empty
	 * string when none is found. Trade documents use the report warehouse of User.findFirst() and
	 * fall back to resourceId only when no user is found; warehouse documents and orders use the
	 * warehouse, and financial documents use the till.
	 */
	private String getResourceSymbol(DocumentCategory docCategory, int resourceId) throws Exception
	{
		String resourceStr = "";
		
		switch (docCategory)
		{
		case TradeDocument:
			{
				// symbol magazynu raportowego użytkownika
				User usr = User.findFirst();
				Warehouse warehouse = Warehouse.find(usr != null ? usr.getReportWarehouseId() : resourceId);
				
				if (warehouse != null)
					resourceStr = warehouse.getSymbol();
			}
			break;
		case WarehouseDocument:
		case Order:
			{				
				Warehouse warehouse = Warehouse.find(resourceId);
				
				if (warehouse != null)
					resourceStr = warehouse.getSymbol();
			}
			break;
		case FinancialDocument:
			{
				Till till = Till.find(resourceId);
				
				if (till != null)
					resourceStr = till.getSymbol();
			}
			break;
		}
		
		return resourceStr;
	}

	/**
	 * Proposes a number without updating NextValue (commit does that), although reading the
	 * context may create a missing row. The text is the mask expanded with the stored next value,
	 * and DocumentNumber also keeps that numeric value. If the text is already taken, the next+1,
	 * next+2 and later values are tried, and the numeric value moves along with the text.
	 */
	public DocumentNumber getNumber(Customer customer, DocumentCategory docCategory, int orderType, 
			Integer resourceId, Date documentDate, Integer offerDocumentNumber, Map<String, Integer> usedNumbers) throws Exception
	{		
		NumerationContext numCtx = getNumerationContext(docCategory, orderType, resourceId, documentDate);
		
		String docNumber = parse(numCtx.templateMask, new TParseParam(customer, numCtx.nextNumer, documentDate, docCategory, numCtx.resourceId, offerDocumentNumber));
		DocumentNumber documentNumber = new DocumentNumber(docNumber, numCtx.nextNumer);
		
		int orderDistance = 1;
		
		DocumentRepository documentRepository = new DocumentRepository(null);
		// The loop continues while the text matches a saved document and fewer than 300 steps have
		// been taken, or while the text is a key of usedNumbers.
		while ((documentRepository.countDocumentByNumber(documentNumber.getNumber()) > 0) && (orderDistance < 300) 
				|| ((usedNumbers != null) && (!usedNumbers.isEmpty() && usedNumbers.containsKey(documentNumber.getNumber()))))
		{
			String str = parse(numCtx.templateMask, new TParseParam(customer, numCtx.nextNumer+orderDistance, documentDate, docCategory, numCtx.resourceId, offerDocumentNumber));
			documentNumber = new DocumentNumber(str, numCtx.nextNumer+orderDistance);
			orderDistance++;
			
			// At the 300th step a short Toast asks the user to check the mask; a mask with no '#'
			// gives the same text at every step, so the step count is what ends the search.
			if (orderDistance == 300)
			{
				WaproMobileApplication app = Application.getInstance().getApplication();
				Toast.makeText(app, "Problem przy nadawaniu nr. dokumentu, proszę o weryfikację maski nazwy dla tego typu dokumentów", Toast.LENGTH_SHORT).show();
			}
		}
		
		return documentNumber;
	}
	
	/**
	 * Records that orderNumber has been used: the stored next value becomes one more than the
	 * larger of the stored value and orderNumber, so commit never lowers it. For example, a stored
	 * 5 with orderNumber 7 stores 8, while orderNumber 3 stores 6. Document types not listed in
	 * the switch leave docCategory null, and nothing is written.
	 */
	public void commit(DocumentType outDocType, int docType, Integer resourceId, Date documentDate, int orderNumber) throws Exception
	{
		DocumentCategory docCategory = null;
		
		// dla Trade stałe resourceId
		switch (outDocType)
		{
		case Offer:
		case ZamowienieDost:
		case ZamowienieOdb:
			{
				docCategory = DocumentCategory.Order;
			}
			break;
		case Paragon:
		case Faktura:
			{
				docCategory = DocumentCategory.TradeDocument;
				// Trade documents are counted under resource 0, the same row that
				// getNumerationContext reads for them.
				resourceId = 0;
			}
			break;
		case Su:
		case Wz:
		case RW:
		case PW:
		case PZ:
		case Mw:
		case REM:
		case RO:
			{
				docCategory = DocumentCategory.WarehouseDocument;
			}
			break;
		case Kw:
		case Kp:
			{
				docCategory = DocumentCategory.FinancialDocument;
			}
			break;			
		}
		
		if (docCategory != null)
		{
			Integer dayReport_ON_OFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);
			// In the MobileTrader variant with DayReport_ON_OFF at 3 or 4, the period comes from
			// the application's current date instead of the document date.
			boolean usingReportDate = (Variant.getVariant() == ApplicationVariant.MobileTrader) && ( (dayReport_ON_OFF == 3) || (dayReport_ON_OFF == 4) );
			WaproMobileApplication app = Application.getInstance().getApplication();
			Date prevCommittedOrderDate = usingReportDate ? app.getCurrentDateTime() : documentDate;
			NumerationContext prevCtx = getNumerationContext(docCategory, docType, resourceId, prevCommittedOrderDate);
			// Taking the larger value means a number that getNumber reached by skipping taken
			// numbers is not handed out again.
			int nextNumber = Math.max(prevCtx.nextNumer, orderNumber);
			nextNumber += 1;
			
			// aktualizuj next value
			setNextId(docCategory, docType, prevCtx.resourceId, prevCtx.period, nextNumber);
		}
	}
	
	/**
	 * Gives back the last number when a document is withdrawn. The stored next value drops by one
	 * only if it is at least 2 and exactly prevDocNum+1: a stored 8 with prevDocNum 7 stores 7,
	 * while prevDocNum 6 changes nothing. Nothing happens unless the category, prevDocNum and
	 * offerDocNumber are all non-null.
	 */
	public void rollback(int docType, Integer resourceId, Date documentDate, Integer prevDocNum, Integer offerDocNumber) throws Exception{
		DocumentCategory docCategory = null;
		
		DocumentType dt = DocumentType.getType(docType);
		// dla Trade stałe resourceId
		switch (dt)
		{
		case Offer:
		case ZamowienieDost:
		case ZamowienieOdb:
			docCategory = DocumentCategory.Order;
			break;
		case Paragon:
		case Faktura:
			docCategory = DocumentCategory.TradeDocument;
			resourceId = 0;
			break;
		case Su:
		case Wz:
		case RW:
		case PW:
		case PZ:
		case Mw:
		case REM:
		case RO:
			docCategory = DocumentCategory.WarehouseDocument;
			break;
		case Kw:
		case Kp:
			docCategory = DocumentCategory.FinancialDocument;
			break;			
		}
		if (docCategory != null && prevDocNum != null && offerDocNumber != null)
		{
			Integer dayReport_ON_OFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);
			boolean usingReportDate = (Variant.getVariant() == ApplicationVariant.MobileTrader) && ((dayReport_ON_OFF == 3) || (dayReport_ON_OFF == 4));
			WaproMobileApplication app = Application.getInstance().getApplication();
			Date prevCommittedOrderDate = usingReportDate ? app.getCurrentDateTime() : documentDate;
			NumerationContext prevCtx = getNumerationContext(docCategory, docType, resourceId, prevCommittedOrderDate);
			// cofamy numerację tylko, gdy wycofywany dokument ma ostatni nadany numer
			if (prevCtx.nextNumer >= 2 && ( 1 == (prevCtx.nextNumer - prevDocNum)))
			{
				// When offerHaveContinueCopy reports true for an offer, the counter is left
				// unchanged.
				if(DocumentType.getType(docType).equals(DocumentType.Offer) && offerHaveContinueCopy(offerDocNumber)) //oferta kontynuowana
					return;
				setNextId(docCategory, docType, prevCtx.resourceId, prevCtx.period, prevCtx.nextNumer - 1);
			}
		}
	}
	
	private boolean offerHaveContinueCopy(Integer offerDocumentNumber) throws Exception{
		return new DocumentRepository(null).offerHaveContinueCopy(offerDocumentNumber);
	}
	
	/**
	 * Metoda sprawdza czy podany numer ostatni jest ostatnim
	 * @param orderType
	 * 			Typ dokumentu
	 * @param resourceId
	 * 			Identyfikator zasobu
	 * @param orderDate
	 * 			Data dokumentu
	 * @param recentNumber
	 * 			Ostatnio użyty numer
	 * @return Zwraca wartość true w przypadku gdy podany numer jest ostatnim rozpoznanym
	 * @throws Exception 
	 * @throws LibraryException 
	 */
	public boolean isLastNumber(DocumentCategory docCategory, int orderType, 
			int resourceId, Date orderDate, int recentNumber) throws LibraryException, Exception
	{
		boolean result = true;
		
		boolean usingReportDate = false;
		if (Variant.getVariant() == ApplicationVariant.MobileTrader)
		{
			Integer dayReport_ON_OFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);
			usingReportDate = (dayReport_ON_OFF == 3) || (dayReport_ON_OFF == 4);
		}
		WaproMobileApplication app = Application.getInstance().getApplication();
		// The date follows the same rule as commit and rollback, so this check reads the row they
		// write.
		Date nDate = (usingReportDate) ? app.getCurrentDateTime() : orderDate;
		NumerationContext nextNumerationContext = getNumerationContext(docCategory, orderType, resourceId, nDate);
		
		// True only when the stored next value is exactly recentNumber+1; a stored 8 gives true
		// for 7 and false for 6. A failed read gives 0, and so false for any non-negative number.
		if ((1 != (nextNumerationContext.nextNumer - recentNumber)))
			result = false;
		
		return result;
	}

}
