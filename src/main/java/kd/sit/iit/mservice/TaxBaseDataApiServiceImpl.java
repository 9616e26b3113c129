/*
 * Returns the taxbasedata records of the given countries, grouped under the country id as text,
 * each cut to the asked fields and its id.
 */
package kd.sit.iit.mservice;

import static java.util.stream.Collectors.*;
import static kd.sit.iit.mservice.IndividualTaxFileServiceImpl.*;

import java.util.*;

import kd.bos.dataentity.entity.EntityStore;
import kd.sit.iit.mservice.api.TaxBaseDataApiService;

/**
 * 个税基础资料: the host's "taxbasedata" records, each with its country.
 */
public class TaxBaseDataApiServiceImpl implements TaxBaseDataApiService {
    public Map<String, Object> findDataByCountry(Collection<Long> countryIds, List<String> fields) {
        // Country values pass through id, so 1 and "1" fall in one group; countries without
        // records get no key.
        return new HashMap<>(EntityStore.query("taxbasedata", d -> countryIds.contains(id(d.get("country")))).stream()
                .collect(groupingBy(d -> id(d.get("country")) + "", mapping(d -> pick(d, fields), toList()))));
    }
}
