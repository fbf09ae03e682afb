/*
 * Models one planned customer visit within a day's route and drives its lifecycle from planned
 * through started to finished or not visited. Setters store a value, raise a property-change
 * notification and mark the entity modified; changing the customer or contact id also reloads the
 * related record and can cascade into other setters. Static helpers find the owning Route by the
 * plan's day, look up or build a visit for a customer, and compute the next free plan time from
 * configured start time and spacing parameters. Start and end times are stamped from the current
 * clock onto the plan's day, and finishing may compare the plan day with the current day report's
 * date.
 */
package pl.zallatia.android.wapromobile.entity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;

import android.content.res.Resources;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class RouteDetail extends BasePersistanceEntityElement {

	/**
	 * Shared entity descriptor for every instance built through the no-argument or full
	 * constructor.
	 */
	private static final Entity _entity;
	private Resources res;
	
	static
	{
		_entity = new Entity(EntityType.RouteDetail.getValue());
	}

	private String _routeKindItr;
	private Route _route = null;
	private Customer _customer = null;
	private CustomerContact _customercontact= null;
	/**
	 * Default start time 05:00 and 15-minute spacing; only the no-argument constructor replaces
	 * them from parameters, and getNextVisitDate reads them.
	 */
	private int _startHour = 5;
	private int _startMinute = 0;
	private int _hourIncrement = 15;
	
	private Integer _routeId;
	private Integer _customerId;
	private Date _hourPlan;
	private Date _hourBeg;
	private Date _hourEnd;
	private Integer _status;
	private Boolean _annexed;
	private String _remarks;
	private Integer _mileage;
	private Integer _routeKindId;
	private Integer _contactId;
	public static final String RouteDetailStatusNew = "Nieznany status";
	public static final String RouteDetailStatusNotCommenced = "Zaplanowana";
	public static final String RouteDetailStatusCommenced = "Rozpoczęta";
	public static final String RouteDetailStatusFinished = "Wykonana";
	public static final String RouteDetailStatusLockNoVisit = "Niewykonana";
	public static final String RouteDetailStatusFinishedOffPlan = "Zamknięta poza planem";
	private String _contact;
	/**
	 * Snapshot of the plan time taken only by the full constructor; other constructors leave it
	 * null.
	 */
	private Date _previousHourPlan;

	/**
	 * Looks up the stored visit by its composite identity of route id and customer id; the
	 * repository's result is returned as is.
	 */
	public static RouteDetail find(Integer routeId, Integer customerId) throws LibraryException, Exception{
		RouteDetailRepository repository = new RouteDetailRepository(null);
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("RouteId", routeId);
		identity.addValue("CustomerId", customerId);
		return (RouteDetail) repository.find(identity);
	}
	/**
	 * Applies defaults (status NotCommenced, plan time now, not annexed) but does not load the
	 * visit interval parameters.
	 */
	public RouteDetail(Entity entity)
	{
		super(entity);
		setDefaults();
	}

	/**
	 * Unlike the entity constructor, also reads the start time and spacing parameters, so
	 * createNewRouteDetail depends on this path.
	 */
	public RouteDetail() throws Exception
	{
		this(_entity);
		setVisitInterval();
	}
	
	public RouteDetail(Entity entity, EntityIdentity identity)	{
		this(entity);
		
		super.setIdentity(identity);
	}	
	
	/**
	 * Fields are assigned directly rather than through setters, so no change notifications fire
	 * and the entity is not marked modified here.
	 */
	public RouteDetail(Integer routeId, Integer customerId,
			Date hourPlan, Date hourBeg, Date hourEnd,
			Integer status, Boolean annexed, String remarks,
			Integer mileage, Integer routeKindId, Integer contactId) {
		this(_entity);

		EntityIdentity identity = new EntityIdentity();
		identity.addValue("RouteId", routeId);
		identity.addValue("CustomerId", customerId);
		super.setIdentity(identity);
		
		_routeId = routeId;
		_customerId = customerId;
		_hourPlan = hourPlan;
		_hourBeg = hourBeg;
		_hourEnd = hourEnd;
		_status = status;
		_annexed = annexed;
		_remarks = remarks;
		_mileage = mileage;
		_routeKindId = routeKindId;
		_contactId = contactId;
		_previousHourPlan = Cloner.clone(_hourPlan);
		
		// A failed customer lookup is passed to the exception handler instead of being thrown,
		// leaving _customer null.
		if (_customerId != null) {
			try {
				_customer = Customer.findOld(_customerId);
			} catch (Exception customerException) {
				ExceptionHandler.handleException(customerException);
			}
		}
	}
	
	private void setDefaults()
	{
		_status = RouteDetailStatus.NotCommenced.getValue();
		_hourPlan = new Date();
		_annexed = false;
	}
	
	/**
	 * The plan time becomes the first free slot for the given day, e.g. 05:00 when nothing is
	 * planned yet.
	 */
	public static RouteDetail createNewRouteDetail(Date date) throws Exception{
		RouteDetail newRouteDetail = new RouteDetail();
		Date nextDate = newRouteDetail.getNextVisitDate(date);
		newRouteDetail.setHourPlan(nextDate);
		return newRouteDetail;
	}
	

	public Integer getRouteId()
	{
		return _routeId;
	}
	
	public void setRouteId(Integer value) throws Exception
	{
		_routeId = value;
		onPropertyChange("RouteId", value);
		modified();
	}

	public Integer getCustomerId()
	{
		return _customerId;
	}
	
	/**
	 * Change detection: old null and new 7 gives true, old 5 and new 5 gives false, old 5 and new
	 * null gives true; only a change to a non-null id reloads the customer.
	 */
	public void setCustomerId(Integer value) throws Exception
	{
		boolean isCustomerChanged = value != null;
		if (_customerId != null)
		{
			isCustomerChanged = value == null || _customerId.compareTo(value) != 0;
		}
		
		_customerId = value;
		
		// Runs before the notification, so the RouteKindId change it may cause is announced before
		// the CustomerId change.
		handleCustomerIdChange(isCustomerChanged);
		
		onPropertyChange("CustomerId", _customerId);
		modified();
	}

	public Date getHourPlan()
	{
		return _hourPlan;
	}
	
	public void setHourPlan(Date value) throws Exception
	{
		_hourPlan = value;
		onPropertyChange("HourPlan", value);
		modified();
	}

	public Date getHourBeg()
	{
		return _hourBeg;
	}

	public void setHourBeg(Date value) throws Exception
	{
		_hourBeg = value;
		onPropertyChange("HourBeg", value);
		modified();
	}

	public Date getHourEnd()
	{
		return _hourEnd;
	}

	public void setHourEnd(Date value) throws Exception
	{
		_hourEnd = value;
		onPropertyChange("HourEnd", value);
		modified();
	}

	public Integer getStatus()
	{
		return _status;
	}
	
	public void setStatus(Integer value) throws Exception
	{
		_status = value;
		onPropertyChange("Status", value);
		modified();
	}
	
	public Boolean isAnnexed()
	{
		return _annexed;
	}

	public void setisAnnexed(Boolean value) throws Exception
	{
		_annexed = value;
		onPropertyChange("Annexed", value);
		modified();
	}
	
	public Integer getContactId()
	{
		return _contactId;
	}
	
	/**
	 * Same change detection as setCustomerId; a change to a non-null id reloads the contact.
	 */
	public void setContactId(Integer value) throws Exception
	{
		boolean isContactChanged = value != null;
		if (_contactId != null)
			isContactChanged = value == null || _contactId.compareTo(value) != 0;
		_contactId = value;
		// handleContactIdChange may call back into this setter; when the id it passes equals the
		// current one the flag is false and no further lookup happens.
		handleContactIdChange(isContactChanged);
		onPropertyChange("ContactId", _contactId);
		modified();
	}
	
	/**
	 * Returns an empty string when Remarks is null because of IfNull; the contact id is
	 * concatenated into the query text.
	 */
	public String getContactRemarks(Integer contactId) throws Exception{
		String sql = "SELECT IfNull(Remarks,'') FROM dbo_CustomerContact WHERE ContactId=" + contactId;
		return (String) DatabaseQueryHelper.ExecuteScalar(sql);
	}
	
	public String getContactName(Integer contactId) throws Exception{
		// In SQLite the concatenation is null when either name part is null, and IfNull then turns
		// the whole result into an empty string.
		String sql = "SELECT IfNull(FirstName||' '||LastName,'') FROM dbo_CustomerContact WHERE ContactId=" + contactId;
		return (String) DatabaseQueryHelper.ExecuteScalar(sql);
	}
	
	public String getPhoneNo(Integer contactId) throws Exception{
		String sql = "SELECT PhoneNo FROM dbo_CustomerContact WHERE ContactId=" + contactId;
		return (String) DatabaseQueryHelper.ExecuteScalar(sql);
	}
	
	public String getCellPhoneNo(Integer contactId) throws Exception{
		String sql = "SELECT CellPhoneNo FROM dbo_CustomerContact WHERE ContactId=" + contactId;
		return (String) DatabaseQueryHelper.ExecuteScalar(sql);
	}
	
	public String getEmail(Integer contactId) throws Exception{
		String sql = "SELECT Email FROM dbo_CustomerContact WHERE ContactId=" + contactId;
		return (String) DatabaseQueryHelper.ExecuteScalar(sql);
	}
	
	public String getRemarks()
	{
		return _remarks;
	}

	public void setRemarks(String value) throws Exception
	{
		_remarks = value;
		onPropertyChange("Remarks", value);
		modified();
	}

	public Integer getMileage()
	{
		return _mileage;
	}
	
	public void setMileage(Integer value) throws Exception
	{
		_mileage = value;
		onPropertyChange("Mileage", value);
		modified();
	}
	
	public Integer getRouteKindId()
	{
		return _routeKindId;
	}
	
	public void setRouteKindId(Integer value) throws Exception
	{
		_routeKindId = value;
		onPropertyChange("RouteKindId", value);
		modified();
	}

	public String getRouteKindItr()
	{
		return _routeKindItr;
	}
	
	/**
	 * Unlike the other setters, stores the value without a change notification or modified mark.
	 */
	public void setRouteKindItr(String value) throws Exception
	{
		_routeKindItr = value;
	}
	
	public Route getRoute()
	{
		return _route;
	}

	public void setRoute(Route value)
	{
		_route = value;
	}
	
	public Customer getCustomer()
	{
		return _customer;
	}
		
	public Date getPreviousHourPlan(){
		return _previousHourPlan;
	}
	
	// Rozpoczyna wizyte.
	public void start() throws Exception 
	{
		// NotCommenced goes to Commenced with a new begin time and cleared end; Finished is
		// reopened to Commenced keeping its begin time; any other status throws.
		RouteDetailStatus status = RouteDetailStatus.getStatus(_status);
		switch(status)	
		{
			case NotCommenced: 
				setStatus(RouteDetailStatus.Commenced.getValue());
				updateHourBeg();
				setHourEnd(null);
				break;
			case Finished: 
				setStatus(RouteDetailStatus.Commenced.getValue());
				setHourEnd(null);
				break;
			default:
				throw new LibraryException("Nie można rozpocząć wizyty w tym statusie.");
		}
	}

	// Ustala godzine rozpoczecia wizyty.
	private void updateHourBeg() throws Exception	
	{
		Date now = new Date();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(getHourPlan());
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, now.getMinutes());
		calendar.set(Calendar.HOUR, now.getHours());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		setHourBeg(calendar.getTime());		
	}

	// Ustala godzine zakonczenia wizyty.
	private void updateHourEnd() throws Exception	
	{
		Date now = new Date();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(getHourPlan());
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, now.getMinutes());
		calendar.set(Calendar.HOUR, now.getHours());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		setHourEnd(calendar.getTime());		
	}

	// Kończy wizyte
	public void finish() throws Exception
	{
		// NotCommenced becomes LockNoVisit with begin equal to end; Commenced becomes Finished or
		// ClosedOffPlan; any other status throws.
		RouteDetailStatus status = RouteDetailStatus.getStatus(_status);
		
		// Defaults to 3 when the parameter is not set; only values 2 and 4 enable the day-report
		// date comparison.
		Integer function = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);
	
		switch(status)	
		{
			case NotCommenced:
				setStatus(RouteDetailStatus.LockNoVisit.getValue());
				updateHourEnd();
				setHourBeg(getHourEnd());
				break;
			case Commenced:

				if(function == 4 || function == 2)
				{
					DayReport dayReport = Application.getInstance().getApplication().getCurrentDayReport();
					// With no current day report, a fresh DayReport is used as the source of the
					// report date.
					DayReport rapor = new DayReport();
					if (dayReport != null){
						Integer dayReportId = dayReport.getDayReportId();
						rapor = DayReport.find(dayReportId);
					}

					
					Date reportDate = rapor.getReportDate();
					
					// From API 26 only the calendar days of the report and the plan are compared.
					// Below that both values are cut to midnight of their day and then compared.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						LocalDate localDateReportDate = reportDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
						LocalDate localDateVisitDate = _hourPlan.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
						
						boolean theSameDay = localDateReportDate.isEqual(localDateVisitDate);
						
						// A visit whose plan day differs from the report day is closed off plan
						// instead of finished.
						if (!theSameDay){
							setStatus(RouteDetailStatus.ClosedOffPlan.getValue());
						}else{
							setStatus(RouteDetailStatus.Finished.getValue());
						}
					} else{
						// Both dates are reduced to midnight of their day, so only the calendar
						// day takes part in the comparison.
						if (!GenRouteDate(rapor.getReportDate()).equals(GenRouteDate(_hourPlan)))
						{
							setStatus(RouteDetailStatus.ClosedOffPlan.getValue());			
						}
						else{
							setStatus(RouteDetailStatus.Finished.getValue());
						}	
					}
				}
				else
				{
					setStatus(RouteDetailStatus.Finished.getValue());
				}
				// Runs after the status is set, in both branches, so the end time is always
				// stamped on a finished or off-plan visit.
				updateHourEnd();				
				break;
			default:
				throw new LibraryException("Nie można zakończyć wizyty w tym statusie.");

		}
	}

	// Zakoncz wizyte bez odwiedzenia. 
	public void finishLockNoVisit() throws Exception
	{
		// Applies from any status, unlike finish, and leaves the begin time untouched.
		setStatus(RouteDetailStatus.LockNoVisit.getValue());
		updateHourEnd();
	}

	/**
	 * Finds the route of the given date's day, creating an unsaved one when getOrCreate is true,
	 * then looks up the visit by route id and customer id.
	 */
	public static RouteDetail getVisit(Date date, Customer customer, boolean getOrCreate) throws LibraryException, Exception
	{
		RouteDetail result = null;
		Integer customerId = customer.getCustomerId();
		
		Route route = RouteDetail.findRoute(date, getOrCreate);
		
		
		// A new route has no id yet, so the lookup is skipped and result stays null.
		if (route != null && route.getRouteId() != null){
			RouteDetailRepository RDrepository = new RouteDetailRepository(null);
			EntityIdentity identity = new EntityIdentity();
			identity.addValue("RouteId", route.getRouteId());
			identity.addValue("CustomerId", customerId);
			result = (RouteDetail) RDrepository.find(identity);
		}		

		if(getOrCreate)
		{

			if(result == null)
			{
				// The no-argument constructor is used so the built visit carries the configured
				// visit interval settings.
				result = new RouteDetail();

				// Triggers a customer reload that already sets the route kind; the explicit
				// setRouteKindId below sets it again from the passed customer.
				result.setCustomerId(customerId);
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(date);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);
				// Seconds and milliseconds are cleared from the plan time, e.g. 10:15:42.300
				// becomes 10:15:00.000, while the begin time keeps the full value of date.
				Date d = calendar.getTime();
				d.setSeconds(0);
				result.setHourPlan(d);
				result.setHourBeg(Cloner.clone(date));
				result.setStatus(0);
				result.setRouteKindId(Cloner.clone(customer.getRouteKindId()));
				// Picks the contact flagged as default for the customer; the result may be null
				// when none exists.
				Integer contactId = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId=" + customerId);
				result.setContactId(contactId);
				result.setisAnnexed(false);
			}

			// The route is attached only when getOrCreate is true; a plain lookup returns the
			// visit without it.
			result.setRoute(route);
		}
		
		return result;
	}
	
	/**
	 * Caches the loaded contact in _customercontact, or null when the lookup finds nothing.
	 */
	private void handleContactIdChange(boolean isContactChanged) throws LibraryException, Exception {
		if (_contactId != null && isContactChanged) {
			CustomerContact customerContact = CustomerContact.find(_contactId);
			
			_customercontact = customerContact;
			
			if (customerContact != null) {
				setContactId(customerContact.getContactId());
			}

		}
	}
	
	/**
	 * Caches the loaded customer and copies its route kind into this visit through setRouteKindId,
	 * which fires its own notification.
	 */
	private void handleCustomerIdChange(boolean isCustomerChanged) throws LibraryException, Exception {
		if (_customerId != null && isCustomerChanged) {
			Customer customer = Customer.find(_customerId);
			
			_customer = customer;
			
			if (customer != null) {
				setRouteKindId(customer.getRouteKindId());
			}

		}
	}
	
	/**
	 * Within this class saving only resolves which route the visit belongs to.
	 */
	public void save() throws Exception
	{
		manageRoute();
	}
	
	private void manageRoute() throws Exception
	{
		// An already attached route is kept; otherwise the route of the plan's day is looked up.
		if (_route == null)
		{
			Route r = Route.find(SysUtils.getDateWithoutTime(_hourPlan), RouteContext.Route);
			if (r != null)
			{
				// A new visit for a customer already on that day's route gets a fresh Route for
				// the plan's day instead of joining the existing one.
				if (this.getState() == EntityState.New && r.hasCustomerInside(_customerId))
				{
					_route = new Route();
					_route.setDefaults();
					_route.setRouteDate(GenRouteDate(_hourPlan));					
				}
				else
				{
					_route = r;
				}
			}
			else
			{
				// No route exists for the day, so findRoute builds an unsaved one dated at
				// midnight of the plan's day.
				_route = findRoute(_hourPlan, true);
			}
		}
	}
	
	/**
	 * Truncates to midnight of the same day in the default time zone, e.g. 14:37:12.500 becomes
	 * 00:00:00.000; HOUR_OF_DAY is set last so it decides the hour.
	 */
	public static Date GenRouteDate(Date planDate)
	{
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(planDate);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		return calendar.getTime();
	}
	
	/**
	 * Routes are keyed by the midnight date, so any time within a day finds the same route.
	 */
	public static Route findRoute(Date routeDate, boolean createIfMissing) throws Exception
	{
		Date d = GenRouteDate(routeDate);
		Route result = null;
		RouteRepository repository = new RouteRepository(null);
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("RouteDate", d);
		result = (Route) repository.find(identity);

		if(result == null && createIfMissing)
		{
			result = new Route();
			result.setDefaults();
			result.setRouteDate(d);
		}
		
		return result;				
	}
	
	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception{
		PropertyValidation propertyValidation = null;
		res = Application.getInstance().getApplication().getResources();
		
		if (propertyName.equals("CustomerId")){
			propertyValidation = EntityValidationHelper.validateId(propertyName, res.getString(R.string.CustomerLabel), _customerId, true);
		}
		else if (propertyName.equals("RouteKindId")){
			propertyValidation = EntityValidationHelper.validateId(propertyName, res.getString(R.string.RouteKindLabel), _routeKindId, true);
		}
		else if(propertyName.equals("HourPlan")){
			propertyValidation = EntityValidationHelper.validateDate(propertyName, _hourPlan, null, true, res.getString(R.string.RequiredDateErrorMessage), null, true);
		}
		else{
			propertyValidation = super.getValidateInfo(propertyName);
		}
		
		return propertyValidation;
	}
	
	/**
	 * Only new visits are checked against storage; for any other state the answer is false without
	 * a query.
	 */
	public static boolean isRouteDetailExists(RouteDetail scannedRouteDetail) throws Exception{
		boolean isRouteDetailExists = false;
		if (scannedRouteDetail.getState() == EntityState.New){
			Date planDate = Cloner.clone(scannedRouteDetail.getHourPlan());
			Integer customerId = scannedRouteDetail.getCustomerId();
			RouteDetailRepository repository = new RouteDetailRepository(null);
		
			isRouteDetailExists = repository.isRouteDetailExists(SysUtils.getDateWithoutTime(planDate), customerId);
		}
		
		return isRouteDetailExists;
	}
	
	/**
	 * Returns true without checks for every variant except MobileTrader, and when the
	 * RouteControlDisabled parameter is true.
	 */
	public static boolean canCreateVisit (Date planDate, StringBuffer message) throws Exception{
		boolean result = true;
		
		if (Variant.getVariant() != ApplicationVariant.MobileTrader)
			return result;
		
		boolean validate = !ParameterManager.getBoolean(ParameterType.RouteControlDisabled);
		if (validate){
			RouteRepository repository = new RouteRepository(null);
			Route planDateRoute = (Route) repository.find(new EntityIdentity("RouteDate", SysUtils.getDateWithoutTime(planDate)));
			
			if (result){
				// The first failing check appends its message to the caller's buffer and sets
				// result to false, which skips the approval check.
				if (planDateRoute == null){
					message.append(Application.getInstance().getApplication().getResources().getString(R.string.NoRouteForDateMessage));
					result = false;
				}
			}
			
			if (result){			
				if (!planDateRoute.isApproved()){
					message.append(Application.getInstance().getApplication().getResources().getString(R.string.RouteNotApprovedMessage));
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * A parameter of "07:30" gives start 7:30; an empty value or one without a colon keeps 05:00.
	 */
	private void setVisitInterval() throws Exception{
		_startHour = 5;
		_startMinute = 0;
		String hour = ParameterManager.getString(ParameterType.RoutePlanHourStart);
		if (hour.length() > 0){
			String[] split = hour.split(":");
			if (split.length >= 2){
				_startHour = Integer.valueOf(split[0]);
				_startMinute = Integer.valueOf(split[1]); 
			}
		}
		
		_hourIncrement = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement, 15);
		// A spacing of 0 falls back to 15 minutes.
		if (_hourIncrement == 0){
			_hourIncrement = 15;
		}
	}
	
	/**
	 * The key is the exact plan time as text with milliseconds forced to .000, so only a visit
	 * planned at that exact second matches.
	 */
	public static RouteDetail findByDate(Date date) throws LibraryException, Exception{
		RouteDetail result = null;
		RouteDetailRepository repository = new RouteDetailRepository(null);
		EntityIdentity identity = new EntityIdentity();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		Date d = calendar.getTime();
		identity.addValue("HourPlan", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d));
		result = (RouteDetail) repository.find(identity);
		return result;
	}
	
	/**
	 * With no visit at the day's start time, or no last visit date from the repository, the result
	 * is the given day at the start time.
	 */
	public Date getNextVisitDate(Date date) throws LibraryException, Exception{
		Date result = null;
		
		Date planDate = Cloner.clone(date);
		planDate.setHours(_startHour);
		planDate.setMinutes(_startMinute);
		planDate.setSeconds(0);
		RouteDetail routeDetail = RouteDetail.findByDate(planDate);
		if (routeDetail == null){
			result = Cloner.clone(date);
			result.setHours(_startHour);
			result.setMinutes(_startMinute);
			result.setSeconds(0);
		}else{
			RouteDetailRepository repository = new RouteDetailRepository(null);
			Date lastVisitDate = repository.getLastVisitDate(routeDetail);
			if (lastVisitDate == null){
				result = Cloner.clone(date);
				result.setHours(_startHour);
				result.setMinutes(_startMinute);
				result.setSeconds(0);				
			}else{
				// Otherwise the result is the last visit time plus the spacing with seconds
				// dropped, e.g. 09:45:20 with 15 minutes gives 10:00:00.
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(lastVisitDate);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.MINUTE, _hourIncrement);
				result = calendar.getTime();
			}
		}
		
		return result;
	}
	
}
