/*
 * Builds a two-group attribute list for one Target found in the request's entity data. The short
 * getData overload delegates to the full one with no sort or filter. Start and end dates go into
 * the basic group. Profile, algorithm, values, percentages and description go into the remarks
 * group, and the table is wrapped in a Data with the caller's specification. There is no catch
 * here, so any exception, including the missing-target error, reaches the caller.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.target;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class TargetCardDetailsListRepository extends BaseListDbDataRepository
{
	/**
	 * Group ids decide where rows land: the two dates use group 1 and every other row uses group
	 * 2.
	 */
	private static final int _basicGroupId = 1;
	private static final int _remarksGroupId = 2;

	private Resources res;
	
	public TargetCardDetailsListRepository(RepositoryIdentity identity)
	{
		setIdentity(identity);

		res = Application.getInstance().getApplication().getResources();
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
	{
		return getData(clientRequestInfo, entityData, dataSpecification, null, null);
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception
	{
		// Only the first Target element is used; a missing one raises a LibraryException with a
		// localized message.
		Target target = (Target)entityData.getFirstElement(new Entity(EntityType.Target.getValue())); 
        if(target == null)
            throw new LibraryException(res.getString(R.string.targetNoFountErrMas));

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());
        
        // Rows in this method are added unconditionally, and the dates are rendered with the "DS"
        // format code through getStringValue.
        createRow(dataTable, res.getString(R.string.ColumnStartName), ValueFormatter.getStringValue(target.getDateFrom(), "DS"), _basicGroupId, res.getString(R.string.t_basicGroupName));
        createRow(dataTable, res.getString(R.string.ColumnEndName), ValueFormatter.getStringValue(target.getDateTo(), "DS"), _basicGroupId, res.getString(R.string.t_basicGroupName));
        
        // Multiplies the fractional ratios below into percentages, for example 0.4567 becomes
        // 45.67.
        BigDecimal decVal = new BigDecimal(100);
        
        createRow(dataTable, res.getString(R.string.ColumnProfileName), target.getProfileName(), _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        createRow(dataTable, res.getString(R.string.ColumnAlgorithmName), target.getAlgorithmName(), _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        // Target and current values are passed to createRow as the Target returns them, so how
        // they are shown depends on createRow.
        createRow(dataTable, res.getString(R.string.ColumnTargetValueName), target.getTargetValue(), _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        createRow(dataTable, res.getString(R.string.ColumnCurrentValueName), target.getCurrentValue(), _remarksGroupId, res.getString(R.string.t_remarksGroupName));
  
        // The pattern always prints two decimals and no digit for a zero integer part, so 0.005
        // times 100 prints as ".50", and 0.4567 times 100 as "45.67" before the " %" suffix is
        // added.
        DecimalFormat df = new DecimalFormat("#.00");
        
        // Each percentage getter must return a non-null BigDecimal; a null would throw from
        // multiply and leave this method without a result.
        createRow(dataTable, res.getString(R.string.ColumnCurrentValueInPercentName), df.format(target.getCurrentValueInPercent().multiply(decVal)) + " %", _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        createRow(dataTable, res.getString(R.string.ColumnTimeInPercentName), df.format(target.getTimeInPercent().multiply(decVal)) + " %", _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        createRow(dataTable,  res.getString(R.string.ColumnCurrentTimeInPercentName), df.format(target.getCurrentTimeInPercent().multiply(decVal)) + " %", _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        
        createRow(dataTable, res.getString(R.string.ColumnDescriptionName), target.getDescription(), _remarksGroupId, res.getString(R.string.t_remarksGroupName));
        		
        // The specification is attached after the table is complete, so the returned Data holds
        // every row built above.
        Data dadaElementsData = new Data(dataTable);
        dadaElementsData.setSpecification(dataSpecification);
		return dadaElementsData;
		
	}
}
