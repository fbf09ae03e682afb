/*
 * Loads customers from the local SQLite database into Customer objects, filtered by what the
 * chosen constructor stored. getData assembles one SQL query whose select-list order must match
 * the CustomerColumn indices, steps through the rows, drops rows hidden for the current user and
 * closes the statement in a finally block. A stored preference picks between a query that colours
 * each customer by its unpaid bills and a lighter one with a fixed colour. getFirstOrDefault
 * reuses getData and keeps only its first row.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

public class CustomerRepository {

    /**
     * Obtained from SQLite3.getInstance() in the private constructor, which both public
     * constructors chain to.
     */
    private final SQLite3 sqlite;

    /**
     * A null filter field adds no WHERE condition; a non-null value adds one AND clause to either
     * query variant.
     */
    private Integer customerId = null;
    private Integer deleteProposal = null;
    private Integer customerTypeId = null;

    /**
     * Zero-based positions in the select list of both queries: CustomerId is 0 and IsHided is 1,
     * so the concatenated Address lands at 21 (read through STREET) and Color at 25. Adding or
     * reordering a selected column means renumbering these.
     */
    private static final class CustomerColumn {
        private static final int ID = 0;
        private static final int NAME = 10;
        private static final int FULL_NAME = 11;
        private static final int NIP = 12;
        private static final int PESEL = 13;
        private static final int Warning = 14;
        private static final int VIESSTATUS = 4;
        private static final int VIESCHECKDATE = 3;
        private static final int COUNTRYCODE = 2;
        private static final int GUSACTION = 6;
        private static final int GUSCHECKDATE = 7;
        private static final int GUSDATEEND = 9;
        private static final int GUSDATEBEGIN = 8;
        private static final int GUSSTATUS = 5;
        private static final int CITY = 20;
        private static final int STREET = 21;

        private static final int COLOR = 25;

        private static final int DeleteProposal = 24;

        private static final int DistinguishFeature = 16;
        private static final int ShowWarning = 15;

        private static final int RouteKindId = 17;
        private static final int GroupId = 18;
        private static final int ClassificationId = 19;
        private static final int Recipient = 22;
        private static final int Supplier = 23;
        private static final int SYSTEMID = 26;
        private static final int PHONENUMBER = 27;
        private static final int EMAIL = 28;

        private static final int HIDDEN = 1;
    }

    private CustomerRepository() {
        sqlite = SQLite3.getInstance();
    }

    /**
     * A customerTypeId of 1 keeps recipients and 2 keeps suppliers; any other non-null value adds
     * no type condition.
     */
    public CustomerRepository(Integer customerTypeId, Integer deleteProposal) {
        this();
        this.customerTypeId = customerTypeId;
        this.deleteProposal = deleteProposal;
    }

    public CustomerRepository(Integer customerId) {
        this();
        this.customerId = customerId;
    }

    /**
     * Runs the full query and builds every row before taking the first, returning null when
     * nothing matched, including after a logged failure.
     */
    public Customer getFirstOrDefault() {
        List<Customer> list = getData();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public List<Customer> getData() {

        // Without application info, a default ApplicationInfo supplies the user id, so the query
        // still builds.
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        if (applicationInfo == null) {
            applicationInfo = new ApplicationInfo();
        }
        // The trailing space is needed because the full query appends "left outer join" straight
        // after the id.
        String userId = Integer.toString(applicationInfo.getUserId()) + " ";

        SharedPreferencesManager prefManager = new SharedPreferencesManager(Application.getInstance().getApplication().getApplicationContext(), "appData");
        // When true, the else branch skips the bill subquery entirely and every customer gets the
        // same colour.
        boolean lowMemoryUsageMode = prefManager.getBoolean("customerListLowMemoryUsageMode");

        StringBuilder stringBuilder = new StringBuilder();

        // Defaults to 2 when unset. Any non-zero value joins bills on c.PayerId for customers
        // whose payer is someone else; 0 joins on their own CustomerId.
        Integer showPayerBills = ParameterManager.getInteger(ParameterType.ShowPayerBills_ON_OFF, 2);

        if (!lowMemoryUsageMode) {
            // Color is chosen per row: when the earliest unpaid PaymentDate is before now, the
            // first value; when an unpaid-bill row joined, the second; otherwise the third. The
            // subquery keeps only Paid = 0 rows, so whenever x matches, x.Paid is 0. With no
            // match, julianday(null) and x.Paid are null, so both tests fail and the else value is
            // used.
            stringBuilder
                    .append("select c.CustomerId, uc.IsHided, c.CountryCode, c.ViesCheckDate, c.ViesStatus, c.GusStatus, c.GusAction, c.GusCheckDate, c.GusDateBegin, ")
                    .append("c.GusDateEnd, c.Name, c.FullName, c.NIP, c.PESEL, c.Warning, c.ShowWarning, c.DistinguishFeature, coalesce(c.RouteKindId,1) as RouteKindId, ")
                    .append("coalesce(c.GroupId,0) as GroupId, coalesce(c.ClassificationId,0) as ClassificationId, City, ")
                    .append("coalesce(c.Street,'') ")
                    .append(" || ")
                    .append("' ")
                    .append("'")
                    .append(" || ")
                    .append("coalesce(c.LocumNumber,'') as Address, coalesce(c.Recipient,0) as Recipient, coalesce(c.Supplier,0) as Supplier, c.DeleteProposal, ")
                    .append("case when julianday(x.przet)-julianday('now') < 0 then -65536 when x.Paid=0 then -16776961 else -16777216 end as Color ")
                    .append(", c.SystemId, c.PhoneNumber, c.Email ")
                    .append("from dbo_Customer c ")
                    .append("left outer join dbo_UserCustomer uc ON c.CustomerId = uc.CustomerId and uc.UserId = " + userId)
                    .append("left outer join (select b.PayerId, min(b.Paid) as Paid, min(b.PaymentDate) as Przet from dbo_Bill b where b.Paid = 0 group by b.PayerId ) as x on (case when c.CustomerId = c.PayerId then x.PayerId = c.CustomerId else x.PayerId = ")
                    .append((showPayerBills != 0) ? "c.PayerId" : "c.CustomerId").append(" end)  WHERE 1=1 ");

            // Filter values are Integers appended as numeric literals, each padded with spaces so
            // the clauses stay separated.
            if (customerId != null) {
                stringBuilder.append(" AND c.CustomerId = ").append(customerId).append(" ");
            }

            if (deleteProposal != null) {
                stringBuilder.append(" AND c.DeleteProposal = ").append(deleteProposal).append(" ");
            }

            if (this.customerTypeId != null) {
                if (this.customerTypeId == 1) {
                    stringBuilder.append(" AND coalesce(c.Recipient,0) = ").append("1").append(" ");
                } else if (this.customerTypeId == 2) {
                    stringBuilder.append(" AND coalesce(c.Supplier,0) = ").append("1").append(" ");
                }
            }
        } else {
            // Keeps the same select-list shape, with a constant in the Color slot, so the
            // CustomerColumn indices still hold.
            stringBuilder
                    .append("select c.CustomerId, uc.IsHided, c.CountryCode, c.ViesCheckDate, c.ViesStatus, c.GusStatus, c.GusAction, c.GusCheckDate, c.GusDateBegin, ")
                    .append("c.GusDateEnd, c.Name, c.FullName, c.NIP, c.PESEL, c.Warning, c.ShowWarning, c.DistinguishFeature, coalesce(c.RouteKindId,1) as RouteKindId, ")
                    .append("coalesce(c.GroupId,0) as GroupId, coalesce(c.ClassificationId,0) as ClassificationId, City, ")
                    .append("coalesce(c.Street,'') ")
                    .append(" || ")
                    .append("' ")
                    .append("'")
                    .append(" || ")
                    .append("coalesce(c.LocumNumber,'') as Address, coalesce(c.Recipient,0) as Recipient, coalesce(c.Supplier,0) as Supplier, c.DeleteProposal, ")
                    .append("-16777216 as Color")
                    .append(", c.SystemId, c.PhoneNumber, c.Email ")
                    .append("from dbo_Customer c ")
                    .append("left outer join dbo_UserCustomer uc ON c.CustomerId = uc.CustomerId and uc.UserId = " + userId);

            // "WHERE 1=1" lets every optional filter start uniformly with AND.
            stringBuilder.append(" WHERE 1=1 ");

            if (customerId != null) {
                stringBuilder.append(" AND c.CustomerId = ").append(customerId).append(" ");
            }

            if (deleteProposal != null) {
                stringBuilder.append(" AND c.DeleteProposal = ").append(deleteProposal).append(" ");
            }

            if (this.customerTypeId != null) {
                if (this.customerTypeId == 1) {
                    stringBuilder.append(" AND coalesce(c.Recipient,0) = ").append("1").append(" ");
                } else if (this.customerTypeId == 2) {
                    stringBuilder.append(" AND coalesce(c.Supplier,0) = ").append("1").append(" ");
                }
            }
        }
        List<Customer> list = new ArrayList<>();
        // Stays 0 if prepareStatement throws, and closeStatement then skips the close because only
        // positive handles are closed.
        long id = 0;
        try {
            id = sqlite.prepareStatement(stringBuilder.toString());
            while (sqlite.nextStep(id)) {
                // Build takes most fields positionally, so the argument order here must follow its
                // parameter order, not the column order.
                Customer customer = Customer.Build(sqlite.getIntValue(id, CustomerColumn.ID), sqlite.getStringValue(id, CustomerColumn.NAME),
                        sqlite.getStringValue(id, CustomerColumn.Warning), sqlite.getIntValue(id, CustomerColumn.ShowWarning),
                        sqlite.getStringValue(id, CustomerColumn.FULL_NAME), sqlite.getStringValue(id, CustomerColumn.NIP), sqlite.getStringValue(id, CustomerColumn.PESEL),
                        sqlite.getStringValue(id, CustomerColumn.DistinguishFeature), sqlite.getIntValue(id, CustomerColumn.RouteKindId),
                        sqlite.getStringValue(id, CustomerColumn.CITY), sqlite.getStringValue(id, CustomerColumn.STREET),
                        sqlite.getStringValue(id, CustomerColumn.SYSTEMID), sqlite.getStringValue(id, CustomerColumn.COUNTRYCODE),
                        sqlite.getStringValue(id, CustomerColumn.VIESCHECKDATE), sqlite.getIntValue(id, CustomerColumn.VIESSTATUS),
                        sqlite.getIntValue(id, CustomerColumn.GUSSTATUS), sqlite.getStringValue(id, CustomerColumn.GUSACTION),
                        sqlite.getStringValue(id, CustomerColumn.GUSCHECKDATE), sqlite.getStringValue(id, CustomerColumn.GUSDATEBEGIN),
                        sqlite.getStringValue(id, CustomerColumn.GUSDATEEND), sqlite.getStringValue(id, CustomerColumn.PHONENUMBER),
                        sqlite.getStringValue(id, CustomerColumn.EMAIL));

                // Values that Build does not accept are set afterwards from the same row.
                customer.setClassificationId(sqlite.getIntValue(id, CustomerColumn.ClassificationId));
                customer.setGroupId(sqlite.getIntValue(id, CustomerColumn.GroupId));
                // The query coalesces Recipient and Supplier to 0, so a null database value reads
                // as false.
                customer.setRecipient(sqlite.getIntValue(id, CustomerColumn.Recipient) == 1);
                customer.setSupplier(sqlite.getIntValue(id, CustomerColumn.Supplier) == 1);
                customer.setDelProposal(sqlite.getIntValue(id, CustomerColumn.DeleteProposal));
                customer.setColor(sqlite.getIntValue(id, CustomerColumn.COLOR));

                // The filtering of hidden rows happens here in Java after each customer is already
                // built; a row counts as visible only when column 1 reads as 0.
                if (sqlite.getIntValue(id, CustomerColumn.HIDDEN) == 0) {
                    list.add(customer);
                }
            }
        } catch (Exception exc) {
            logException(exc);
        } finally {
            closeStatement(id);
        }
        return list;
    }

    /**
     * Falls back to a fixed text when the exception or its message is null, so Log.e always
     * receives a non-null message.
     */
    private void logException(Exception exc) {
        String msg = "empty Exception";
        if (exc != null) {
            final String message = exc.getMessage();
            if (message != null) {
                msg = message;
            }
        }
        Log.e("rep", msg);
    }

    /**
     * Only a positive handle is treated as an open statement.
     */
    private void closeStatement(final long a_statement) {
        if (a_statement > 0) {
            sqlite.closeStatement(a_statement);
        }
    }
}
