/*
 * Saves one sales_order mapping, a freeze setting on audit and an unfreeze setting on unaudit,
 * both with provider stock_plan, plus three bills. It then runs FreezeEngine and UnFreezeEngine
 * first by operation key and then by chosen lines, printing the msmod_freezelog store after each
 * step. The engines read the saved config and bills back from the same in-memory store, so
 * everything must be saved before the first job runs.
 */
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.mscommon.freeze.common.consts.FreezeTypeConst;
import kd.mpscmm.mscommon.freeze.core.engine.FreezeEngine;
import kd.mpscmm.mscommon.freeze.core.engine.UnFreezeEngine;

/**
 * Does the host's part: saves a mapping, a freeze and an unfreeze setting and three bills in the
 * stand-in store (stubs/), then runs the four jobs and prints the freeze records after each.
 */
public class FreezeExample {

    public static void main(String[] args) {
        // Set first because records carry the current user as their creator.
        RequestContext.get().setCurrUserId(10001L);
        DynamicObject mapping = newObject("msmod_freezemapping", "freezeentity", "sales_order", "recordentrynumber", "billentry");
        // Each pair is a bill field (or an entry field written as entry.field) and a record field;
        // recordentrynumber billentry gives one record per entry row.
        String[][] fields = {{"billentry", "freezeentrynumber"}, {"billentry.material", "material"}, {"billentry.qty", "qty"}, {"billno", "billno"}};
        for (String[] field : fields) {
            mapping.getDynamicObjectCollection("entryentity").add(newObject("entry", "srcfieldnumber", field[0], "targetfieldnumber", field[1]));
        }
        save(mapping);
        save(newObject("msmod_freezesetting", "freezeentity", "sales_order", "providerentity", "stock_plan", "operationkey", "audit",
            "freezetype", FreezeTypeConst.FREEZE, "filterjson", "{\"billstatus\":\"C\"}"));
        save(newObject("msmod_freezesetting", "freezeentity", "sales_order", "providerentity", "stock_plan", "operationkey", "unaudit",
            "freezetype", FreezeTypeConst.UN_FREEZE, "filterjson", "{\"billstatus\":\"C\"}"));
        // With nothing saved before, ids run mapping 1 and settings 2 and 3, so bill1 is 4, bill2
        // is 5 and bill3 is 6.
        long bill1 = saveBill("SO-001", "C", 11L, 12L);
        long bill2 = saveBill("SO-002", "C", 21L);
        // Status A also keeps SO-003 out of the unaudit job, because the unfreeze setting carries
        // the same filter.
        long bill3 = saveBill("SO-003", "A", 31L);

        System.out.println("1. freeze on audit (SO-003 fails the filter):");
        FreezeEngine.freeze(List.of(bill1, bill2, bill3), "sales_order", "audit");
        printRecords();
        System.out.println("2. unfreeze on unaudit:");
        UnFreezeEngine.unfreeze(List.of(bill1, bill2, bill3), "sales_order", "unaudit");
        printRecords();
        System.out.println("3. freeze lines 12 and 31: " + FreezeEngine.freeze("sales_order", Map.of(bill1, List.of(12L), bill3, List.of(31L)), "stock_plan"));
        printRecords();
        System.out.println("4. unfreeze line 12: " + UnFreezeEngine.unfreeze("sales_order", Map.of(bill1, List.of(12L)), "stock_plan"));
        printRecords();
        // An empty map gives success false.
        System.out.println("5. freeze no lines: " + FreezeEngine.freeze("sales_order", Map.of(), "stock_plan"));
    }

    private static long saveBill(String billNo, String billStatus, Long... lineIds) {
        DynamicObject bill = newObject("sales_order", "billno", billNo, "billstatus", billStatus);
        for (Long lineId : lineIds) {
            DynamicObject material = newObject("material", "masterid", 500L + lineId);
            bill.getDynamicObjectCollection("billentry").add(newObject("billentry", "id", lineId, "seq", lineId % 10, "material", material, "qty", 5));
        }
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

    private static void printRecords() {
        for (DynamicObject record : BusinessDataServiceHelper.store("msmod_freezelog").values()) {
            System.out.println("   record: bill " + record.get("freezebillid") + ", " + record.get("freezeentrynumber") + " line " + record.get("freezeentryid")
                + " seq " + record.get("freezeentryseq") + ", material " + record.get("material") + ", qty " + record.get("qty") + ", billno " + record.get("billno")
                + ", " + record.get("freezeentity") + "/" + record.get("providerentity") + ", creator " + record.get("creator"));
        }
    }
}
