/*
 * Builds a details table for the Unit elements in the request, with a name row and a divisible row
 * per unit under one group label. Each unit gets a new group id from a counter, so both rows of a
 * unit share that id. Data is created after the loop, so a request with no Unit elements yields an
 * empty table rather than null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class UnitAttributeListRepository extends BaseListDbDataRepository {
	private static final String GroupName = "Szczegóły";
	
	private static final String ColumnNameName = "Nazwa";
	private static final String ColumnNameDivisible = "Czy podzielna";
	/**
	 * Group id counter kept on the instance and never reset. Ids therefore keep rising across
	 * getData calls on the same repository, and the first unit ever read gets 1.
	 */
	private int _groupId = 0;
	
	public UnitAttributeListRepository(RepositoryIdentity identity)  {
        this.setIdentity(identity);
    }
	
	@Override
	public IData getData(ClientRequestInfo clientInfo, EntityData requestData, DataSpecification specification) throws Exception {
		return getData(clientInfo, requestData, specification, null, null);
	}

	@Override
	public IData getData(ClientRequestInfo clientInfo, EntityData requestData, DataSpecification specification, SortManager sortManager, FilterManager filterManager)
			throws Exception {

		final DataTable table = new DataTable();
		
		IData data = null;
		table.loadColumns(createColumns());
		
		for (IEntityElement element : requestData.getEntityElementList(new Entity(EntityType.Unit.getValue()))) {
			
			final Unit unit = (Unit)element;
			if(unit == null)
				throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Unit w żądanych danych", ContextType.Error));
			
			// Incremented before use, so both rows of this unit carry the new id.
			_groupId++;
				
			createRow(table, ColumnNameName, unit.getName(), _groupId, GroupName);
			// Divisibility is shown with the shared yes and no button texts.
			String divisible = unit.getDivisible() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;
			createRow(table, ColumnNameDivisible, divisible, _groupId, GroupName);
		}

		// Built once after all units are added; the caller's specification is attached unchanged.
		data = new Data(table);
		data.setSpecification(specification);	
		
		return data;
	}

}
