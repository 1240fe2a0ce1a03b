package kd.mpscmm.mscommon.freeze.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.mscommon.freeze.common.consts.FreezeTypeConst;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The four jobs, with config and bills saved in the stand-in store. */
class FreezeEngineTest {

    private long bill1;
    private long bill2;
    private long bill3;

    @BeforeEach
    void setUp() {
        // The store is static and shared by every test, so it must be cleared; the save counter is
        // not reset, which is why bill ids are kept in fields rather than written as numbers.
        BusinessDataServiceHelper.STORE.clear();
        // Records' creator must equal this id, as checked below.
        RequestContext.get().setCurrUserId(7L);
        saveMapping("so", "billentry", "billentry", "freezeentrynumber", "billentry.material", "material", "billentry.qty", "qty", "billno", "billno");
        saveSetting("so", "plan", "audit", FreezeTypeConst.FREEZE);
        saveSetting("so", "plan", "unaudit", FreezeTypeConst.UN_FREEZE);
        bill1 = saveBill("so", "B1", "C", 11L, 12L);
        bill2 = saveBill("so", "B2", "C", 21L);
        bill3 = saveBill("so", "B3", "A", 31L);
    }

    @Test
    void freezeOnOperationRecordsMappedLinesOfBillsThatPassTheFilter() {
        FreezeEngine.freeze(List.of(bill1, bill2, bill3), "so", "audit");
        List<DynamicObject> records = records();
        assertEquals("11 12 21", lines(records));
        DynamicObject record = records.get(1);
        assertEquals(bill1, record.get("freezebillid"));
        assertEquals("billentry", record.get("freezeentrynumber"));
        assertEquals(2L, record.get("freezeentryseq"));
        assertEquals(512L, record.get("material"));
        assertEquals(5, record.get("qty"));
        assertEquals("B1", record.get("billno"));
        assertEquals("so", record.get("freezeentity"));
        assertEquals("plan", record.get("providerentity"));
        assertEquals(7L, record.get("creator"));
        assertNotNull(record.get("createtime"));
    }

    @Test
    void freezeChosenLinesRecordsOnlyThoseLines() {
        Map<String, Object> result = FreezeEngine.freeze("so", Map.of(bill1, List.of(12L), bill3, List.of(31L)), "plan");
        assertEquals(true, result.get("success"));
        assertEquals(Set.of(bill1 + "_12", bill3 + "_31"), ((Map<?, ?>)result.get("data")).keySet());
        assertEquals("12 31", lines(records()));
        assertEquals(false, FreezeEngine.freeze("so", Map.of(), "plan").get("success"));
    }

    @Test
    void unfreezeOnOperationDeletesRecordsOfThatEntityPairOnly() {
        // A second setting for provider other on audit records B1's and B2's lines for that
        // provider as well. The unaudit setting names plan, so other's 11, 12 and 21 stay. B3
        // fails the unaudit filter, so its chosen-lines record 31 also stays.
        saveSetting("so", "other", "audit", FreezeTypeConst.FREEZE);
        FreezeEngine.freeze(List.of(bill1, bill2), "so", "audit");
        FreezeEngine.freeze("so", Map.of(bill3, List.of(31L)), "plan");
        UnFreezeEngine.unfreeze(List.of(bill1, bill2, bill3), "so", "unaudit");
        assertEquals("11 12 21 31", lines(records()));
        assertTrue(records().stream().limit(3).allMatch(record -> "other".equals(record.get("providerentity"))));
    }

    @Test
    void unfreezeChosenLinesDeletesOnlyThoseLines() {
        // Adding a header mapping makes the audit freeze write one record per bill, with a null
        // freezeentryid, as well as one per line.
        saveMapping("so", "", "billno", "billno");
        FreezeEngine.freeze(List.of(bill1, bill2), "so", "audit");
        Map<String, Object> result = UnFreezeEngine.unfreeze("so", Map.of(bill1, List.of(12L)), "plan");
        assertEquals(true, result.get("success"));
        // The header pass takes bill 1's header record and leaves its line 11.
        assertEquals("11 21 null", lines(records()));
        // Repeating the same unfreeze finds nothing and reports success false, and so does an
        // empty map.
        assertEquals(false, UnFreezeEngine.unfreeze("so", Map.of(bill1, List.of(12L)), "plan").get("success"));
        assertEquals(false, UnFreezeEngine.unfreeze("so", Map.of(), "plan").get("success"));
    }

    @Test
    void headerLevelMappingGivesOneRecordPerBill() {
        // A blank entry number maps the header only, so P1 with two lines still gives one record.
        // Both records have a null line id, so their order rests on the stable sort and the
        // store's save order.
        saveMapping("po", "", "billno", "billno");
        saveSetting("po", "plan", "audit", FreezeTypeConst.FREEZE);
        long po1 = saveBill("po", "P1", "C", 41L, 42L);
        long po2 = saveBill("po", "P2", "C", 51L);
        FreezeEngine.freeze(List.of(po1, po2), "po", "audit");
        assertEquals("P1 P2", records().stream().map(record -> (String)record.get("billno")).collect(Collectors.joining(" ")));
    }

    @Test
    void entityWithoutMappingSavesNothing() {
        saveSetting("mo", "plan", "audit", FreezeTypeConst.FREEZE);
        long mo = saveBill("mo", "M1", "C", 61L);
        // Without a mapping, neither the operation form nor the chosen-lines form records
        // anything, and the chosen-lines form reports success false.
        FreezeEngine.freeze(List.of(mo), "mo", "audit");
        Map<String, Object> result = FreezeEngine.freeze("mo", Map.of(mo, List.of(61L)), "plan");
        assertEquals(false, result.get("success"));
        assertTrue(records().isEmpty());
    }

    private static List<DynamicObject> records() {
        // Sorting by line id as text puts null after the digits and gives the tests a fixed order.
        return BusinessDataServiceHelper.store("msmod_freezelog").values().stream()
            .sorted(Comparator.comparing(record -> String.valueOf(record.get("freezeentryid")))).collect(Collectors.toList());
    }

    private static String lines(List<DynamicObject> records) {
        return records.stream().map(record -> String.valueOf(record.get("freezeentryid"))).collect(Collectors.joining(" "));
    }

    private static void saveMapping(String entity, String entryNumber, String... fields) {
        DynamicObject mapping = newObject("msmod_freezemapping", "freezeentity", entity, "recordentrynumber", entryNumber);
        for (int i = 0; i < fields.length; i += 2) {
            mapping.getDynamicObjectCollection("entryentity").add(newObject("entry", "srcfieldnumber", fields[i], "targetfieldnumber", fields[i + 1]));
        }
        save(mapping);
    }

    private static void saveSetting(String entity, String provider, String operationKey, String freezeType) {
        save(newObject("msmod_freezesetting", "freezeentity", entity, "providerentity", provider, "operationkey", operationKey,
            "freezetype", freezeType, "filterjson", "{\"billstatus\":\"C\"}"));
    }

    private static long saveBill(String entity, String billNo, String status, Long... lineIds) {
        DynamicObject bill = newObject(entity, "billno", billNo, "billstatus", status);
        for (Long lineId : lineIds) {
            bill.getDynamicObjectCollection("billentry").add(newObject("billentry", "id", lineId, "seq", lineId % 10,
                "material", newObject("material", "masterid", 500L + lineId), "qty", 5));
        }
        // Entry rows keep the ids given here; only the bill gets a new id from save.
        return (Long)save(bill).getPkValue();
    }

    private static DynamicObject newObject(String entityName, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String)values[i], values[i + 1]);
        }
        return object;
    }

    private static DynamicObject save(DynamicObject object) {
        return SaveServiceHelper.save(new DynamicObject[] {object})[0];
    }
}
