/*
 * Declares a lookup of base data by country ids, limited to the given field names.
 */
package kd.sit.iit.mservice.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TaxBaseDataApiService {
    Map<String, Object> findDataByCountry(Collection<Long> countryIds, List<String> fields);

}
