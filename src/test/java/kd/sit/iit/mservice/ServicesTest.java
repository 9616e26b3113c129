/*
 * Tests the services against one shared store. The static fields save three items for person 100,
 * revise employee 100 from 2025-01-01 and try employee 0. Only then does the static block run
 * Example.main to add persons, base data and another file. Tests read and partly change that
 * state, so results such as FILE's open version depend on the revision done at class load.
 */
package kd.sit.iit.mservice;

import static kd.sit.iit.mservice.IndividualTaxFileServiceImpl.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import host.Example;
import kd.sit.sitbp.common.model.DateRange;

/** One test a job, on the host's data and person 100's tax files. */
class ServicesTest {
    static final IitPersonServiceImpl PERSONS = new IitPersonServiceImpl();
    static final IndividualTaxFileServiceImpl FILES = new IndividualTaxFileServiceImpl();
    /**
     * The first item builds FILE with a deduction entry holding one empty child bill, the second
     * builds OTHER flagged single and nottax, and the empty third is refused.
     */
    static final Map<String, Object> SAVED = FILES.saveTaxFiles(List.of(map("personId", 100, FIELDS[0], map("employee", 100, "org", 1, "startdate", "2024-01-01"),
            FIELDS[2], map(FIELDS[3], map())), map("personId", 100, FIELDS[0], map("single", true, "nottax", "1")), map()), "save", "A");
    /**
     * The ids print as "[a, b, null]"; splitting on non-digits leaves an empty first piece and no
     * trailing one, so the two ids sit at 1 and 2.
     */
    static final String[] IDS = get(SAVED, "data", "taxFileId").split("\\D+");
    static final long FILE = id(IDS[1]), OTHER = id(IDS[2]);
    /**
     * Employee 100 is revised, closing FILE's first version on 2024-12-31; employee 0 has no open
     * version, and its answer is kept for the revise test.
     */
    static final Object REFUSED = new TaxFileReviseServiceImpl().taxFileRevise(map("100", "2025-01-01", "0", "2025-01-01")).get("0");

    static {
        // Runs after the field initialisers above, so SAVED and REFUSED are computed before
        // Example's data exists.
        Example.main(null);
    }

    static String get(Map<String, ?> result, String key, String field) {
        return ((List<Map<?, ?>>) result.get(key)).stream().map(entry -> entry.get(field)).toList() + "";
    }

    @Test
    void findById() {
        // Person 8 has no record, so only P7 remains.
        assertEquals("[P7]", PERSONS.findByIdList(List.of(7L, 8L), null).stream().map(p -> p.get("number")).toList() + "");
    }

    @Test
    void findWithinDates() {
        // P7 starts 2020-01-01, after the 2019 range, so the first lookup is null; id 8 has no
        // record and is removed from the map.
        assertEquals("null[7]", PERSONS.findByIdAndDate(7, new DateRange(date("2019-01-01"), date("2019-12-31")), null)
                + "" + PERSONS.findByIdsAndDateRanges(Map.of(7L, Map.of("startdate", "2021-02-01"), 8L, Map.of("startdate", "2020-01-01")), null).keySet());
    }

    @Test
    void queryPersonInfosHis() {
        var found = PERSONS.queryPersonInfosHis(Map.of("P7", 7L, "P8", 8L), null);
        // P8 has no records and gets no key; P7's one interval is keyed by its start.
        assertEquals("[P7][2020-01-01]", found.keySet() + "" + found.get("P7").keySet());
    }

    @Test
    void findDataByCountry() {
        var found = new TaxBaseDataApiServiceImpl().findDataByCountry(List.of(1L, 3L), List.of("rate"));
        // Country 3 has no data, so only key 1 appears.
        assertEquals("[1][0.03]", found.keySet() + get(found, "1", "rate"));
    }

    @Test
    void saveTaxFiles() {
        FILES.saveTaxFiles(List.of(map("taxFileId", FILE, FIELDS[0], map("number", "N"))), "save", "B");
        // The update reaches FILE's open version; SAVED's first two entries carry no message and
        // so show null.
        assertEquals("[null, null, personId is needed][N]", get(SAVED, "data", "message") + get(FILES.findTaxFile(100, FILE, null, false), "taxFile", "number"));
    }

    @Test
    void synTaxFileData() {
        // An item without taxFileId can't be synced, while OTHER's update gives no message.
        assertEquals("[taxFileId is needed, null][0]", get(FILES.synTaxFileData(List.of(map("personId", 100), map("taxFileId", OTHER)), "syn", "A"), "data", "message") + get(FILES.findTaxFile(100, OTHER, null, false), "taxFile", "taxDateFlag"));
    }

    @Test
    void findTaxFiles() {
        // FILE shows once since only its open version counts; OTHER is dropped first for nottax
        // and then for single.
        assertEquals("[" + FILE + "][]", get(FILES.findTaxFiles(100, null, null, true, false), "taxFile", "id") + get(FILES.findTaxFiles(100, List.of(OTHER), null, false, true), "taxFile", "id"));
    }

    @Test
    void findTaxFilesOfPerson() {
        // FILE's org is 1 and OTHER has none, so org 2 matches nothing.
        assertEquals("[]", get(FILES.findTaxFilesOfPerson(100, 100, null, true, Set.of(2L)), "taxFile", "id"));
    }

    @Test
    void findTaxFile() {
        // Both versions of FILE come back, without employee since only org is asked for.
        assertEquals("[null, null]", get(FILES.findTaxFile(100, FILE, Set.of("org"), true), "taxFile", "employee"));
    }

    @Test
    void versionsInForce() {
        // Only the version closed by the revision overlaps December 2024.
        assertEquals("[2024-12-31]", get(FILES.findPropOfTaxFile(map("tax_file_id", "" + FILE, "month_span", List.of("2024-12-01", "2024-12-31"))), "taxFile", "enddate"));
        // On 2025-06-01 the version opened by the revision applies.
        assertTrue(FILES.findPropOfTaxFile(100, Map.of("k", Set.of(FILE)), Map.of("k", Set.of("2025-06-01"))).toString().contains("startdate=2025-01-01"));
        assertEquals("[null]", get(FILES.matchCalTaxFiles(map("personIds", List.of(100L), "months", date("2025-02-01"))), "100", "enddate"));
    }

    @Test
    void validateSalaryTaxFileRel() {
        // Person 9 owns no version of FILE.
        assertEquals("Salary file S1: tax file T9 is not the person's", FILES.validateSalaryTaxFileRel(9, map("taxFileId", FILE, "salaryFileNumber", "S1", "taxFileNumber", "T9")).get("message"));
    }

    @Test
    void taxFilePreviewFormParameter() {
        var param = FILES.taxFilePreviewFormParameter(FILE, 3, 1, 4, "page9");
        // FILE resolves to its open version, while id -1 matches no version.
        assertEquals("page9" + FILE + "{message=unknown tax file}", param.get("parentPageId") + "" + ((Map<?, ?>) param.get("customParam")).get("taxFileId")
                + FILES.taxFilePreviewFormParameterByVid(-1, 3, 1, 4, "page9"));
    }

    @Test
    void taxFileRevise() {
        var history = FILES.findTaxFile(100, FILE, null, true);
        assertEquals("{message=no tax file}[2024-12-31, null]", REFUSED + get(history, "taxFile", "enddate"));
        // Versions come in store order with their entries, so each bill's deduction lines up with
        // its own version's deduction entry, the copied ones included.
        assertEquals(get(history, PARTS[2], "id"), get(history, PARTS[3], "deduction"));
    }
}
