/*
 * Looks up an employee's person records, each covering startdate to enddate. The single lookups
 * take the first record overlapping a date or range and return just the asked fields in a new
 * DynamicObject. queryPersonInfosHis returns every interval per person number. All rely on the
 * helpers of IndividualTaxFileServiceImpl: has for id matching, inForce for overlap, pick for
 * fields.
 */
package kd.sit.iit.mservice;

import static kd.sit.iit.mservice.IndividualTaxFileServiceImpl.*;

import java.time.LocalDate;
import java.util.*;

import kd.bos.dataentity.entity.*;
import kd.sit.iit.mservice.api.IitPersonService;
import kd.sit.sitbp.common.model.DateRange;

/**
 * 个税人员查询: the host's "person" records, each an interval of an employee's history.
 */
public class IitPersonServiceImpl implements IitPersonService {
    /**
     * Each id is looked up as of today and ids without a record are dropped, so the list can be
     * shorter than idList and positions no longer line up.
     */
    public List<DynamicObject> findByIdList(List<Long> idList, Set<String> queryFields) {
        return idList.stream().map(id -> findById(id, queryFields)).filter(Objects::nonNull).toList();
    }

    public DynamicObject findByIdAndDate(long employeeId, DateRange dateRange, Set<String> queryFields) {
        return find(employeeId, dateRange.startDate(), dateRange.endDate(), queryFields);
    }

    public DynamicObject findById(long employeeId, Set<String> queryFields) {
        return find(employeeId, LocalDate.now(), LocalDate.now(), queryFields);
    }

    public Map<Long, DynamicObject> findByIdsAndDateRanges(Map<Long, Map<String, Object>> idsAndDateRanges, Set<String> queryFields) {
        var result = new LinkedHashMap<Long, DynamicObject>();
        // Each range is read by its startdate and enddate keys, as strings or dates; ids with
        // nothing in force are removed right after, keeping input order.
        idsAndDateRanges.forEach((id, range) -> result.put(id, find(id, range.get("startdate"), range.get("enddate"), queryFields)));
        result.values().removeIf(Objects::isNull);
        return result;
    }

    public Map<String, Map<String, Object>> queryPersonInfosHis(Map<String, Long> personNumberMap, Set<String> queryFields) {
        var result = new LinkedHashMap<String, Map<String, Object>>();
        personNumberMap.forEach((number, id) -> EntityStore.query("person", has("employee", id)).forEach(person -> {
            var interval = pick(person, queryFields);
            interval.put("startdate", person.get("startdate"));
            interval.put("enddate", person.get("enddate"));
            // Intervals are keyed by their start as yyyy-MM-dd in a TreeMap, so they come out
            // oldest first; numbers without records get no entry.
            result.computeIfAbsent(number, k -> new TreeMap<>()).put(day(person.get("startdate")).toString(), interval);
        }));
        return result;
    }

    private static DynamicObject find(Object employeeId, Object start, Object end, Set<String> fields) {
        var person = first(EntityStore.query("person", has("employee", employeeId).and(p -> inForce(p, start, end))));
        return person == null ? null : new DynamicObject(pick(person, fields));
    }
}
