/*
 * Stores and queries versioned tax files: each file is a chain of taxfileversion records sharing a
 * taxFileId, the open one having no enddate, and each version owns entries in five part entities
 * linked by versionId. save creates or updates one version per input item and writes its parts
 * through savePart, which nests child bill entries under a parent through a deduction id. The
 * public finders build predicates from the static helpers and pass them to find, which drops whole
 * versions by their basic entry's flags and gathers versions and part entries into one result map.
 * The helpers also serve the other services of the package.
 */
package kd.sit.iit.mservice;

import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.*;
import kd.sit.iit.mservice.api.IndividualTaxFileService;

/**
 * 报税档案服务: versions of tax files (the current one without enddate), their parts naming the versionId; and shared helpers.
 */
public class IndividualTaxFileServiceImpl implements IndividualTaxFileService {
    static final String VERSION = "taxfileversion";
    /**
     * PARTS and FIELDS run in parallel: the input key at FIELDS[i] feeds the entity at PARTS[i],
     * and FIELDS[3] also serves as the nested key for child bills, which is why savePart never
     * copies it into an entry.
     */
    static final String[] PARTS = {"taxFileBasic", "additionalInfo", "specialAdditionalDeduction", "specialAdditionalDeductionBill", "otherSpouse"};
    static final String[] FIELDS = {"taxFileBasicInfoFields", "additionalInfoFields", "specialAdditionalDeductionBillFields",
            "specialAdditionalDeductionChrildBillFields", "otherSpouseFields"};
    static final Predicate<DynamicObject> CURRENT = v -> v.get("enddate") == null;

    public Map<String, Object> saveTaxFiles(List<Map<String, Object>> addDataList, String taxFileAction, String taxFileStatus) {
        return save(addDataList, taxFileAction, taxFileStatus, null, true);
    }

    /**
     * Unlike saveTaxFiles this never creates a file, and it also stamps taxDateFlag when one is
     * given.
     */
    public Map<String, Object> synTaxFileData(List<Map<String, Object>> addDataList, String taxFileAction, String taxFileStatus, String taxDateFlag) {
        return save(addDataList, taxFileAction, taxFileStatus, taxDateFlag, false);
    }

    private static Map<String, Object> save(List<Map<String, Object>> items, String action, String status, String taxDateFlag, boolean create) {
        var data = new ArrayList<>();
        for (var item : items) {
            var basic = (Map<String, Object>) item.getOrDefault(FIELDS[0], Map.of());
            Object taxFileId = item.get("taxFileId"), personId = item.get("personId");
            // A taxFileId picks the version with the given versionId, or else the open one;
            // without a taxFileId a new version dated today is built only when creating and a
            // personId is given.
            var version = taxFileId != null ? first(versions(has("taxFileId", taxFileId).and(item.get("versionId") == null ? CURRENT : has("id", item.get("versionId")))))
                    : create && personId != null ? new DynamicObject().set("personId", id(personId)).set("startdate", LocalDate.now()) : null;
            if (version == null) {
                // Failures go into the list as a message and the loop moves on, so data has one
                // entry per item in input order; an empty item gives "personId is needed" when
                // creating and "taxFileId is needed" otherwise.
                data.add(map("message", taxFileId != null ? "unknown tax file" : (create ? "personId" : "taxFileId") + " is needed"));
                continue;
            }
            // Only these four keys of the basic map reach the version itself; the whole map is
            // still written to the taxFileBasic entry below.
            for (var field : List.of("employee", "org", "number", "startdate")) if (basic.containsKey(field)) version.set(field, basic.get(field));
            // startdate becomes a Date whether it came as a yyyy-MM-dd string, a LocalDate or the
            // today default, as the later date comparisons need.
            version.set("startdate", date(version.get("startdate"))).set("status", status).set("action", action);
            if (taxDateFlag != null) version.set("taxDateFlag", taxDateFlag);
            var vid = EntityStore.save(VERSION, version).get("id");
            // A new file has no taxFileId yet, so it takes the id just given to its first version;
            // later versions keep the one they carry.
            version.getValues().putIfAbsent("taxFileId", vid);
            // Each section of the item, if present, is written to the matching part of this
            // version.
            for (int i = 0; i < PARTS.length; i++) savePart(i, vid, item.get(FIELDS[i]), null);
            data.add(map("taxFileId", version.get("taxFileId"), "versionId", vid));
        }
        return map("data", data);
    }

    private static void savePart(int part, Object versionId, Object fields, Object deductionId) {
        // fields may be absent, one map or a list of maps; each map becomes one entry.
        for (var map : fields == null ? List.<Map<String, Object>>of() : fields instanceof List ? (List<Map<String, Object>>) fields
                : List.of((Map<String, Object>) fields)) {
            // Parts whose name starts with special hold many entries per version and are matched
            // by the map's id, a map without id always adding one; the others hold one entry per
            // version, so a second save of additionalInfo overwrites the same entry.
            var entry = parts(PARTS[part], versionId).stream().filter(e -> !PARTS[part].startsWith("special") || has("id", map.get("id")).test(e))
                    .findFirst().orElseGet(() -> new DynamicObject().set("versionId", versionId));
            map.forEach((k, v) -> {
                // id and the nested bill key are left out, so a map can't change an entry's id and
                // child bills don't become a field.
                if (!k.equals("id") && !k.equals(FIELDS[3])) entry.set(k, v);
            });
            if (deductionId != null) entry.set("deduction", deductionId);
            // The saved entry's id becomes the deduction of the child maps under FIELDS[3], saved
            // as specialAdditionalDeductionBill entries; the recursion stops where a map has no
            // such key.
            savePart(3, versionId, map.get(FIELDS[3]), EntityStore.save(PARTS[part], entry).get("id"));
        }
    }

    static List<DynamicObject> versions(Predicate<DynamicObject> filter) {
        return EntityStore.query(VERSION, filter);
    }

    static List<DynamicObject> parts(String part, Object versionId) {
        return EntityStore.query(part, has("versionId", versionId));
    }

    /**
     * pick's id is the version id; it is overwritten with the file id, and the version's own id
     * moves to versionId.
     */
    private static Map<String, Object> file(DynamicObject version, Set<String> fields) {
        var file = pick(version, fields);
        file.put("id", version.get("taxFileId"));
        file.put("versionId", version.get("id"));
        return file;
    }

    private static Map<String, Object> find(Predicate<DynamicObject> filter, Set<String> fields, boolean showSingle, boolean isNotTax) {
        // taxFile, propFilesShellFileId and one list per part name are always present, even when
        // no version matches.
        var result = map("taxFile", new ArrayList<>(), "propFilesShellFileId", null);
        for (var part : PARTS) result.put(part, new ArrayList<>());
        for (var version : versions(filter)) {
            // A version is skipped whole when any basic entry has single set while showSingle is
            // false, or nottax set while isNotTax is false; a flag counts as set when its text is
            // true or 1, so true, "1" and 1 count and null doesn't.
            if (parts(PARTS[0], version.get("id")).stream().anyMatch(b -> !showSingle && ("" + b.get("single")).matches("true|1")
                    || !isNotTax && ("" + b.get("nottax")).matches("true|1"))) continue;
            ((List<Object>) result.get("taxFile")).add(file(version, fields));
            // Entries of all kept versions share one list per part; they are told apart by
            // versionId, which pick always keeps.
            for (var part : PARTS) parts(part, version.get("id")).forEach(e -> ((List<Object>) result.get(part)).add(pick(e, fields)));
        }
        return result;
    }

    public Map<String, Object> findTaxFiles(long personId, List<Long> tfids, Set<String> fieldList, boolean showSingle, boolean isNotTax) {
        // Only open versions count, so one per file once revisions close the previous one; a null
        // or empty tfids means every file of the person.
        return find(has("personId", personId).and(CURRENT).and(v -> tfids == null || tfids.isEmpty() || tfids.contains(id(v.get("taxFileId")))), fieldList, showSingle, isNotTax);
    }

    public Map<String, Object> findPropOfTaxFile(Map<String, Object> params) {
        var span = (List<?>) params.get("month_span");
        // month_span holds the start and end in that order; every version of the file overlapping
        // it is returned, with no flag filtering and all fields.
        return find(has("taxFileId", params.get("tax_file_id")).and(v -> inForce(v, span.get(0), span.get(1))), null, true, true);
    }

    public Map<String, Object> matchCalTaxFiles(Map<String, Object> params) {
        var result = map();
        var month = params.get("months");
        for (var personId : (Collection<?>) params.get("personIds")) {
            // Keyed by the person id as text, each value is only the taxFile list of versions in
            // force at months, with no flag filtering.
            result.put("" + personId, find(has("personId", personId).and(v -> inForce(v, month, month)), null, true, true).get("taxFile"));
        }
        return result;
    }

    public Map<String, Object> findTaxFilesOfPerson(long personId, long empId, Set<String> fieldList, boolean showSingle, Set<Long> orgs) {
        // Open versions of the person for one employee, limited to the given orgs unless orgs is
        // null or empty; isNotTax is false here, so nottax files never appear.
        return find(has("personId", personId).and(CURRENT).and(has("employee", empId)).and(v -> orgs == null || orgs.isEmpty() || orgs.contains(id(v.get("org")))), fieldList, showSingle, false);
    }

    public Map<String, Map<Long, Map<String, Object>>> findPropOfTaxFile(long empId, Map<String, Set<Long>> tfMap, Map<String, Set<String>> dayOfs) {
        var result = new LinkedHashMap<String, Map<Long, Map<String, Object>>>();
        tfMap.forEach((key, fileIds) -> fileIds.forEach(fileId -> {
            var days = map();
            // Each file id gets a map from day to its version for that employee in force on that
            // day; a later matching version overwrites an earlier one, and days without one are
            // left out.
            dayOfs.getOrDefault(key, Set.of()).forEach(day -> versions(has("taxFileId", fileId).and(has("employee", empId))
                    .and(v -> inForce(v, day, day))).forEach(v -> days.put(day, file(v, null))));
            result.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(fileId, days);
        }));
        return result;
    }

    public Map<String, Object> validateSalaryTaxFileRel(long personId, Map<String, Object> params) {
        // Succeeds when any version of the file, open or closed, belongs to the person.
        return versions(has("taxFileId", params.get("taxFileId")).and(has("personId", personId))).isEmpty() ? map("success", false, "message",
                "Salary file " + params.get("salaryFileNumber") + ": tax file " + params.get("taxFileNumber") + " is not the person's") : map("success", true);
    }

    public Map<String, Object> taxFilePreviewFormParameter(long taxFileId, long actionId, int linkType, long permItem, String pageId) {
        // With no open version, 0 is passed on as the version id.
        return taxFilePreviewFormParameterByVid(versions(has("taxFileId", taxFileId).and(CURRENT)).stream().mapToLong(v -> id(v.get("id"))).findFirst().orElse(0),
                actionId, linkType, permItem, pageId);
    }

    public Map<String, Object> taxFilePreviewFormParameterByVid(long vid, long actionId, int linkType, long permItem, String pageId) {
        var version = first(versions(has("id", vid)));
        // customParam carries the version id, file id and actionId as text, while linkType and
        // permItem stay numbers.
        return version == null ? map("message", "unknown tax file") : map("previewPage", "ePortalTwo", "showType", "page",
                "parentPageId", pageId, "entityPKValue", "000000000000000000000000", "customParam", map("taxFilePkId", "" + vid,
                        "taxFileId", "" + version.get("taxFileId"), "actionId", "" + actionId, "linkType", linkType, "permItem", permItem),
                "openStyle", map("showType", "Page"));
    }

    public Map<String, Object> findTaxFile(long personId, long taxFileId, Set<String> fieldList, boolean queryHistory) {
        // queryHistory true returns every version of the file, closed ones included; no flag
        // filtering applies.
        return find(has("personId", personId).and(has("taxFileId", taxFileId)).and(v -> queryHistory || CURRENT.test(v)), fieldList, true, true);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        var map = new LinkedHashMap<String, Object>();
        // Arguments are key, value pairs in order; an odd count throws
        // ArrayIndexOutOfBoundsException, a non-String key ClassCastException, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The listed fields, all if none; "id" and "versionId" always. */
    static Map<String, Object> pick(DynamicObject record, Collection<String> fields) {
        // id goes in first so it leads the map; null or empty fields take every value, in the
        // record's own order.
        var map = map("id", record.get("id"));
        record.getValues().forEach((k, v) -> {
            if (fields == null || fields.isEmpty() || fields.contains(k) || k.equals("versionId")) map.put(k, v);
        });
        return map;
    }

    static DynamicObject first(List<DynamicObject> records) {
        // null for an empty list, otherwise the first match in store order.
        return records.isEmpty() ? null : records.get(0);
    }

    static Long id(Object value) {
        // Turns any id into a Long so 7, 7L and "7" compare equal; non-numeric text throws
        // NumberFormatException.
        return value == null ? null : value instanceof Number n ? n.longValue() : Long.valueOf(value.toString());
    }

    static Predicate<DynamicObject> has(String field, Object id) {
        // Both sides pass through id, so a record lacking the field matches a null id, and a field
        // holding non-numeric text throws.
        return r -> Objects.equals(id(r.get(field)), id(id));
    }

    static Date date(Object value) {
        // Strings must be in the yyyy-[m]m-[d]d form java.sql.Date.valueOf reads; null passes
        // through and other types fail the cast.
        return value instanceof String s ? java.sql.Date.valueOf(s) : value instanceof LocalDate d ? java.sql.Date.valueOf(d) : (Date) value;
    }

    static LocalDate day(Object value) {
        // Throws on null, since date then gives null.
        return new java.sql.Date(date(value).getTime()).toLocalDate();
    }

    /** Whether [startdate, enddate] meets [start, end]; a null end is open. */
    static boolean inForce(DynamicObject record, Object start, Object end) {
        var endDate = record.get("enddate");
        // Both ends are inclusive: a record from 2024-01-01 to 2024-12-31 meets
        // 2024-12-01..2024-12-31, one starting 2025-01-01 doesn't; start may be null only when the
        // record has no enddate.
        return (end == null || !date(record.get("startdate")).after(date(end))) && (endDate == null || !date(start).after(date(endDate)));
    }
}
