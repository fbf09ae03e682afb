package ZallaTia.Common.Component;

import java.util.ArrayList;

/**
 * Lista żądań danych jednego komponentu.
 */
public class DataRequestList extends ArrayList<IDataRequest> {
}
