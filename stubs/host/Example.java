package host;

import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.sit.iit.mservice.*;

/**
 * Stand-in for the host platform: puts its data in the store, calls the services, prints their answers.
 */
public class Example {
    public static void main(String[] args) {
        EntityStore.save("person", new DynamicObject().set("employee", 7).set("number", "P7").set("startdate", java.sql.Date.valueOf("2020-01-01")));
        EntityStore.save("taxbasedata", new DynamicObject().set("country", 1).set("rate", 0.03));
        EntityStore.save("taxbasedata", new DynamicObject().set("country", "2").set("rate", 0.1));
        var files = new IndividualTaxFileServiceImpl();
        for (var answer : List.of(files.saveTaxFiles(List.of(Map.of("personId", 9, "taxFileBasicInfoFields", Map.of("employee", 7, "startdate", "2024-01-01"))), "save", "A"),
                new TaxFileReviseServiceImpl().taxFileRevise(Map.of("7", "2025-01-01")), files.findTaxFiles(9, null, null, false, false),
                new IitPersonServiceImpl().findById(7, Set.of("number")), new TaxBaseDataApiServiceImpl().findDataByCountry(List.of(1L), null))) System.out.println(answer);
    }
}
