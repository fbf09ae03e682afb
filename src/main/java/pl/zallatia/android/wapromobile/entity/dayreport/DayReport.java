/*
 * Holds one user's day report. It carries the report date, the start and stop odometer readings,
 * the car-changed and closed flags, and summary texts for opening or closing the day. setDefaults
 * prepares a new report for today and loads the last closed report, whose stop reading becomes the
 * lower bound for today's start. Setting the date rebuilds the summary texts from the
 * application's current day report, the attached route and cash document sums. getValidateInfo
 * checks single properties, and canSave runs the opening or closing checks chosen by the closed
 * flag, returning a DayReportValidate code. Mileage rules apply only when the MileageCounter
 * parameter is on and the car was not changed.
 */
package pl.zallatia.android.wapromobile.entity.dayreport;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;

import android.content.res.Resources;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.dayreport.DayReportRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;

public class DayReport extends BasePersistanceEntityElement {
    private static final Entity _entity = new Entity(EntityType.DayReport.getValue());
    /**
     * Upper bound for both readings in property validation.
     */
    private static int MaxMileage = 99999999;

    /**
     * Largest allowed gap between the last closed report's stop reading and today's start, unless
     * the caller allows more.
     */
    public static final int MAX_LIMIT_START_DAY = 100;
    /**
     * Largest allowed distance within the day, from the start reading to the stop reading.
     */
    public static final int MAX_LIMIT_END_DAY = 1000;

    private Integer _dayReportId;
    private Integer _userId;
    private Date _reportDate;
    private Integer _mileageStart;
    private Integer _mileageStop;
    private Boolean _carChanged;
    private Boolean _closed;
    /**
     * Set by the full constructor and again on each handled date change; validation messages read
     * from it.
     */
    private Resources res;

    /**
     * The last closed report, loaded by setDefaults or getLastReportInfo. When none exists it
     * stays null, and the date-order checks are skipped.
     */
    private DayReport _previousDayReport = null;
    private Route _route = null;
    private Boolean _checkMileage;
    private String _infoZaplanowanych;
    private String _infoWykonanych;
    private String _infoStanKasy;
    /**
     * Lower bound for MileageStart: the last closed report's stop reading, or 0 when there is no
     * such report or mileage checking is off.
     */
    private Integer _previousDayMileageStop;

    public static DayReport find(Integer DayReportID) throws LibraryException, Exception {
        DayReportRepository repository = new DayReportRepository(null);
        return (DayReport) repository.find(new EntityIdentity("DayReportId", DayReportID));
    }

    public static DayReport getLastDayReport(DayReportStatus dayReportStatus) throws LibraryException, Exception {
        DayReportRepository repository = new DayReportRepository(null);
        return repository.getLastDayReport(dayReportStatus);
    }

    public DayReport() {
        this(_entity);
    }

    /**
     * If the parameter can't be read, mileage checking stays on, so the stricter rules apply.
     */
    public DayReport(Entity entity) {
        super(entity);
        try {
            _checkMileage = ParameterManager.getBoolean(ParameterType.MileageCounter);
        } catch (Exception e) {
            _checkMileage = true;
            e.printStackTrace();
        }
    }

    /**
     * The delegated constructor runs first, so _checkMileage is already set when these fields are
     * assigned.
     */
    public DayReport(Integer dayReportId, Integer userId, Date reportDate, Integer mileageStart,
                     Integer mileageStop, Boolean carChanged, Boolean closed) {
        this(_entity);
        Application applicationObject = Application.getInstance();
        WaproMobileApplication application = applicationObject.getApplication();
        res = application.getResources();

        this._dayReportId = dayReportId;
        this._userId = userId;
        this._reportDate = reportDate;
        this._mileageStart = mileageStart;
        this._mileageStop = mileageStop;
        this._carChanged = carChanged;
        this._closed = closed;
    }

    /**
     * Must run on a new report before canOpenDayReport, which compares against _previousDayReport
     * and _previousDayMileageStop filled here.
     */
    public void setDefaults() throws LibraryException, Exception {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // HOUR and AM_PM are set after HOUR_OF_DAY so that whichever hour fields Calendar
        // resolves, the time comes out as midnight. canOpenDayReport builds "today" the same way
        // and requires exact equality.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, 0);

        // Runs before the previous report is loaded; the date-change handling it triggers reads
        // only the application's current report, the route and document sums.
        setReportDate(calendar.getTime());
        this._userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
        this._carChanged = false;
        this._closed = false;

        this._previousDayReport = getLastDayReport(DayReportStatus.Closed);

        if (_checkMileage) {
            if (_previousDayReport != null) {
                this._previousDayMileageStop = _previousDayReport.getMileageStop();
            }
            else {
                // With no closed report, any start reading of 0 or more passes the minimum check.
                this._previousDayMileageStop = 0;
            }
        }
        else {
            // With mileage checking off, both readings and their lower bound start at 0.
            this._mileageStart = 0;
            this._mileageStop = 0;
            this._previousDayMileageStop = 0;
        }
    }

    public Route getRoute() {
        return _route;
    }

    public void setRoute(Route route) {
        this._route = route;
    }

    /**
     * Reloads the last closed report and forces the summary texts to be rebuilt even though the
     * date is unchanged.
     */
    public void getLastReportInfo() throws LibraryException, Exception {
        this._previousDayReport = getLastDayReport(DayReportStatus.Closed);
        handleReportDateChange(true);
    }

    public Integer getDayReportId() {
        return _dayReportId;
    }

    public void setDayReportId(Integer dayReportId) throws Exception {
        this._dayReportId = dayReportId;
        onPropertyChange("DayReportId", dayReportId);
        modified();
    }

    public Integer getUserId() {
        return _userId;
    }

    public void setUserId(Integer userId) throws Exception {
        this._userId = userId;
        onPropertyChange("UserId", userId);
        modified();
    }

    public Date getReportDate() {
        return _reportDate;
    }

    /**
     * dateChange is true when the date goes from null to a value, from a value to null, or to a
     * different instant; setting an equal date leaves the summaries alone. The change and
     * modification notifications fire in every case.
     */
    public void setReportDate(Date reportDate) throws Exception {
        boolean dateChange = false;
        if (this._reportDate == null) {
            dateChange = (reportDate != null);
        }
        else if (reportDate == null || this._reportDate.compareTo(reportDate) != 0) {
            dateChange = true;
        }
        this._reportDate = reportDate;
        handleReportDateChange(dateChange);

        onPropertyChange("ReportDate", this._reportDate);
        modified();
    }

    /**
     * Acts only on a non-null date that changed. With no current day report in the application,
     * the text gives the planned visits for the date. Otherwise it summarizes the route: the
     * number of route details as planned, the finished visits, and cash as the Kp sum minus the Kw
     * sum in the "C" format. For example, 500.00 in and 120.00 out gives 380.00.
     */
    private void handleReportDateChange(boolean dateChange) throws Exception {
        if (_reportDate != null && dateChange) {
            Application applicationObject = Application.getInstance();
            WaproMobileApplication application = applicationObject.getApplication();
            res = application.getResources();

            DayReport currentDayReport = application.getCurrentDayReport();

            if (currentDayReport == null) {
                setInfoZaplanowanych(String.format(
                        res.getString(R.string.DRStartDayInfo),
                        Route.getPlannedVisitInDate(_reportDate)));
            }
            else {
                int visitCount = getCountVisit(RouteDetailStatus.Finished);

                int planedCount = 0;
                if (_route != null && _route.getRouteDetails() != null)
                    planedCount = _route.getRouteDetails().size();
                setInfoZaplanowanych(String.format(res.getString(R.string.DREndDayInfoZaplanowanych), planedCount));
                setInfoWykonanych(String.format(res.getString(R.string.DREndDayInfoWykonanych), visitCount));
                setInfoStanKasy(String.format(res.getString(R.string.DREndDayInfoStanKasy), ValueFormatter.getStringValue(getRouteKpValue() - getRouteKwValue(), "C")));
            }
        }
    }

    public Integer getMileageStart() {
        return _mileageStart;
    }

    public void setMileageStart(Integer mileageStart) throws Exception {
        this._mileageStart = mileageStart;

        onPropertyChange("MileageStart", this._mileageStart);
        modified();
    }

    public Integer getMileageStop() {
        return _mileageStop;
    }

    public void setMileageStop(Integer mileageStop) throws Exception {
        this._mileageStop = mileageStop;

        onPropertyChange("MileageStop", this._mileageStop);
        modified();
    }

    public Integer getPreviousDayMileageStop() {
        return this._previousDayMileageStop;
    }

    public String getInfoZaplanowanych() {
        return _infoZaplanowanych;
    }

    public void setInfoZaplanowanych(String infoZaplanowanych) throws Exception {
        this._infoZaplanowanych = infoZaplanowanych;

        onPropertyChange("InfoZaplanowanych", this._infoZaplanowanych);
        modified();
    }

    public String getInfoWykonanych() {
        return _infoWykonanych;
    }

    public void setInfoWykonanych(String infoWykonanych) throws Exception {
        this._infoWykonanych = infoWykonanych;

        onPropertyChange("InfoWykonanych", this._infoWykonanych);
        modified();
    }

    public String getInfoStanKasy() {
        return _infoStanKasy;
    }

    public void setInfoStanKasy(String infoStanKasy) throws Exception {
        this._infoStanKasy = infoStanKasy;

        onPropertyChange("InfoStanKasy", this._infoStanKasy);
        modified();
    }

    public Boolean isCarChanged() {
        return _carChanged;
    }

    public void setisCarChanged(Boolean carChanged) throws Exception {
        this._carChanged = carChanged;

        onPropertyChange("isCarChanged", this._carChanged);
        modified();
    }

    public Boolean isClosed() {
        return _closed;
    }

    public void setisClosed(Boolean isClosed) throws Exception {
        this._closed = isClosed;

        onPropertyChange("isClosed", this._closed);
        modified();
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        if (!isConnectionAvailable(propertyName))
            return null;
        PropertyValidation validation = null;
        if (_previousDayReport != null) {
            if (propertyName.equals("ReportDate")) {
                if (this._reportDate.compareTo(_previousDayReport.getReportDate()) < 0) {
                    validation = EntityValidationHelper.getErrorValidation(propertyName,
                            res.getString(R.string.DREarlierDateErrorMessage));
                } else if (this._reportDate.compareTo(_previousDayReport.getReportDate()) == 0) {
                    validation = EntityValidationHelper.getErrorValidation(propertyName,
                            res.getString(R.string.DRDayExistsErrorMessage));
                } else
                    validation = EntityValidationHelper.getCorrectValidation(propertyName);
            }
        }

        if (propertyName.equals("MileageStart")) {
            // With the previous stop at 12000, checking on and the same car, the start must be at
            // least 12000. After a car change, any value from 0 up to MaxMileage passes.
            Integer minMileage = (_checkMileage && !_carChanged) ? _previousDayMileageStop : Integer.valueOf(0);
            validation = EntityValidationHelper.validateBigInteger(
                    propertyName,
                    _mileageStart != null ? new BigInteger(_mileageStart.toString()) : null,
                    EntityValidationHelper.requirementErrorMessage(res.getString(R.string.DRMileageStartLabel)),
                    true,
                    minMileage,
                    res.getString(R.string.DRMinimumMileageErrorMessage),
                    MaxMileage,
                    res.getString(R.string.DRMaximumMileageErrorMessage)
            );

        } else if (propertyName.equals("MileageStop")) {
            // Under the same conditions the stop must be at least the start, so a stop of 11990
            // against a start of 12000 fails.
            Integer minMileage = (_checkMileage && !_carChanged) ? _mileageStart : Integer.valueOf(0);
            validation = EntityValidationHelper.validateBigInteger(
                    propertyName,
                    _mileageStop != null ? new BigInteger(_mileageStop.toString()) : null,
                    EntityValidationHelper.requirementErrorMessage(res.getString(R.string.DRMileageStopLabel)),
                    true,
                    minMileage,
                    res.getString(R.string.DRMinimumMileageErrorMessage),
                    MaxMileage,
                    res.getString(R.string.DRMaximumMileageErrorMessage)
            );
        }
        return validation;
    }

    /**
     * Combines the report's calendar day with the current time of day; at 14:05 it returns the
     * report day at 14:05.
     */
    public Date getVisitDate() {
        Calendar visitCal = GregorianCalendar.getInstance();
        visitCal.setTime(_reportDate);

        Calendar currentDate = GregorianCalendar.getInstance();
        currentDate.setTime(new Date());

        currentDate.set(Calendar.YEAR, visitCal.get(Calendar.YEAR));
        currentDate.set(Calendar.MONTH, visitCal.get(Calendar.MONTH));
        currentDate.set(Calendar.DAY_OF_MONTH, visitCal.get(Calendar.DAY_OF_MONTH));

        return currentDate.getTime();
    }

    /**
     * A closed report is checked as the closing of a day and an open one as its opening.
     */
    public DayReportValidate canSave(boolean allowTooLargeDistance) throws Exception {
        DayReportValidate result = DayReportValidate.OK;
        if (_closed) {
            result = canCloseDayReport(allowTooLargeDistance);
        }
        else {
            result = canOpenDayReport(allowTooLargeDistance);
        }
        return result;
    }

    /**
     * The distance check comes first: with the previous stop at 12000, a start of 12150 is 150
     * over and exceeds the limit of 100, giving TooLargeDistanceOnStart unless
     * allowTooLargeDistance is set. Only when that passes do the date checks run, and a gap of 3
     * or more days from the previous closed report overrides NotThisDate.
     */
    public DayReportValidate canOpenDayReport(boolean allowTooLargeDistance) throws Exception {
        DayReportValidate result = DayReportValidate.OK;
        if (_checkMileage && !_carChanged && !allowTooLargeDistance
                && _mileageStart - _previousDayMileageStop > MAX_LIMIT_START_DAY) {
            result = DayReportValidate.TooLargeDistanceOnStart;
        }
        if (result == DayReportValidate.OK) {
            Calendar todayDate = Calendar.getInstance();
            todayDate.setTime(new Date());
            todayDate.set(Calendar.HOUR_OF_DAY, 0);
            todayDate.set(Calendar.HOUR, 0);
            todayDate.set(Calendar.MINUTE, 0);
            todayDate.set(Calendar.SECOND, 0);
            todayDate.set(Calendar.MILLISECOND, 0);
            todayDate.set(Calendar.AM_PM, 0);
            Date today = todayDate.getTime();

            // This compares exact instants, so the report date must be today's midnight as
            // setDefaults sets it.
            if (_reportDate.compareTo(today) != 0) {
                result = DayReportValidate.NotThisDate;
            }
            if (_previousDayReport != null) {
                if (daysBetween(_reportDate, _previousDayReport._reportDate) >= 3) {
                    result = DayReportValidate.MoreThanTheeDays;
                }
            }
        }
        return result;
    }

    /**
     * The conversion truncates toward zero, so a 71-hour difference counts as 2 days.
     */
    private long daysBetween(Date endDate, Date startDate) {
        long diff = endDate.getTime() - startDate.getTime();
        return TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS);
    }

    /**
     * Visits not yet commenced are reported before commenced ones, and the distance check runs
     * only when there are neither. A start of 45000 and a stop of 46200 give 1200, which exceeds
     * the limit of 1000, so the result is TooLargeDistanceOnEnd unless allowed.
     */
    public DayReportValidate canCloseDayReport(boolean allowTooLargeDistance) throws Exception {
        DayReportValidate result = DayReportValidate.OK;

        if (_route != null) {
            if (_route.isExistsVisitsWithStatus(RouteDetailStatus.NotCommenced)) {
                result = DayReportValidate.NotCommencedVisists;
            }
            if (result == DayReportValidate.OK && _route.isExistsVisitsWithStatus(RouteDetailStatus.Commenced)) {
                result = DayReportValidate.Commenced;
            }
        }
        if (result == DayReportValidate.OK){
            if (!allowTooLargeDistance && _checkMileage && !_carChanged
                    && _mileageStop - _mileageStart > MAX_LIMIT_END_DAY) {
                result = DayReportValidate.TooLargeDistanceOnEnd;
            }
        }
        return result;
    }

    /**
     * Without a route the count is 0.
     */
    private int getCountVisit(RouteDetailStatus status) {
        if (_route != null)
            return _route.countVisit(status);
        return 0;
    }

    /**
     * Sum of Kp documents for the application's current date; the cash figure adds this amount.
     */
    private double getRouteKpValue() throws Exception {
        Application applicationObject = Application.getInstance();
        WaproMobileApplication application = applicationObject.getApplication();

        FinancialDocumentRepository repository = new FinancialDocumentRepository(null);
        return repository.getDocumentSum(DocumentType.Kp.getValue(),
                application.getCurrentDateTime(true));
    }

    /**
     * Sum of Kw documents, which the cash figure subtracts; this call uses the date overload
     * without an argument.
     */
    private double getRouteKwValue() throws Exception {
        Application applicationObject = Application.getInstance();
        WaproMobileApplication application = applicationObject.getApplication();

        FinancialDocumentRepository repository = new FinancialDocumentRepository(null);
        return repository.getDocumentSum(DocumentType.Kw.getValue(),
                application.getCurrentDateTime());
    }
}
