/*
 * For each employee id mapped to a revise date, closes the employee's open tax file version and
 * opens a copy of it, part entries included, from that date.
 */
package kd.sit.iit.mservice;

import static kd.sit.iit.mservice.IndividualTaxFileServiceImpl.*;

import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.sit.iit.mservice.api.ITaxFileReviseService;

/**
 * 个税档案修订: ends the current version the day before the revise date and copies it, parts and all, from that date.
 */
public class TaxFileReviseServiceImpl implements ITaxFileReviseService {
    public Map<String, Object> taxFileRevise(Map<String, Object> params) {
        var result = map();
        params.forEach((employeeId, reviseDate) -> {
            var start = day(reviseDate);
            var old = first(versions(has("employee", employeeId).and(CURRENT)));
            // The date must be after the open version's start, as 2025-01-01 against 2024-01-01;
            // an equal date is refused too.
            if (old == null || !start.isAfter(day(old.get("startdate")))) {
                result.put(employeeId, map("message", old == null ? "no tax file" : "revise date not after " + old.get("startdate")));
                return;
            }
            // The old version is closed first and the copy below takes its values, so the copy's
            // enddate has to be reset to null.
            EntityStore.save(VERSION, old.set("enddate", date(start.minusDays(1))));
            var vid = EntityStore.save(VERSION, new DynamicObject(old.getValues()).set("id", null).set("startdate", date(start)).set("enddate", null)).get("id");
            var newIds = new HashMap<>();
            for (var part : PARTS) {
                for (var entry : parts(part, old.get("id"))) {
                    var copy = new DynamicObject(entry.getValues()).set("id", null).set("versionId", vid);
                    // Deduction links are remapped to the copies' ids; this relies on PARTS
                    // listing specialAdditionalDeduction before its bills, so parents are already
                    // in newIds.
                    copy.getValues().computeIfPresent("deduction", (k, deduction) -> newIds.get(deduction));
                    newIds.put(entry.get("id"), EntityStore.save(part, copy).get("id"));
                }
            }
            result.put(employeeId, map("versionId", vid));
        });
        return result;
    }
}
