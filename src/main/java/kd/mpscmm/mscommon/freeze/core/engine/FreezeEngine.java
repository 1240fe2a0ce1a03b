/*
 * Writes freeze records into "msmod_freezelog" for bills, through two entry points that share one
 * generator. The operation-driven freeze loads the freeze settings for an entity and operation,
 * narrows the ids with each setting's filter, loads the bills, and passes them on with no line
 * selection. The line-targeted freeze builds a setting in memory from the entity's mapping list
 * and passes the billIdMap, so only the listed entry lines get records. The batch generator runs
 * the per-bill generator for every mapping and bill, stamps creator and time, and saves everything
 * in one call. buildResultMap shapes a reply keyed by "billId_entryId".
 */
package kd.mpscmm.mscommon.freeze.core.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.mscommon.freeze.common.consts.FreezeTypeConst;
import kd.mpscmm.mscommon.freeze.core.config.service.FreezeMappingService;
import kd.mpscmm.mscommon.freeze.core.config.service.FreezeSettingService;
import kd.mpscmm.mscommon.freeze.core.config.vo.BizEntity;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeMappingField;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeMappingSetting;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeSetting;
import kd.mpscmm.mscommon.freeze.core.filter.BillFilter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class FreezeEngine {

    private final static Log log = LogFactory.getLog(FreezeEngine.class);

    /**
     * Each freeze setting for this entity and operation is handled on its own: ids that fail the
     * setting's filter are dropped, and the survivors get records for every row of that setting's
     * mappings, since the billIdMap passed on is null.
     */
    public static void freeze(List<Long> ids, String entityNumber, String operationKey) {
        // 加载该实体的冻结配置
        List<FreezeSetting> freezeSettingList = FreezeSettingService.load(entityNumber, operationKey, FreezeTypeConst.FREEZE);
        for (FreezeSetting freezeSetting : freezeSettingList) {

            QFilter idFilter = new QFilter("id", "in", ids);
            idFilter.and(BillFilter.generateQFilter(entityNumber, freezeSetting.getFilterJson()));
            // At most 10000 primary keys come back per setting, and only ids that also pass the
            // setting's filter JSON.
            List<Object> filterIds = QueryServiceHelper.queryPrimaryKeys(entityNumber, idFilter.toArray(), null, 10000);
            if (ObjectUtils.isEmpty(filterIds)){
                continue;
            }
            // Full bill objects are loaded, not just keys, because the generator reads entry
            // collections and header fields from them.
            DynamicObject[] freezeEntities = BusinessDataServiceHelper.load(filterIds.toArray(), MetadataServiceHelper.getDataEntityType(entityNumber));
            if (ArrayUtils.isEmpty(freezeEntities)){
                continue;
            }
            generateFreezeLog(freezeEntities, null, freezeSetting);
        }
    }

    /**
     * Returns an empty array and saves nothing when the setting has no mappings. Otherwise it
     * loops mappings outside bills, so 2 mappings and 3 bills make 6 per-bill calls, each adding
     * one record per selected row. Callers count the length of the save result.
     */
    private static Object[] generateFreezeLog(DynamicObject[] freezeEntities, Map<Long, List<Long>> billIdMap, FreezeSetting freezeSetting) {
        if (CollectionUtils.isEmpty(freezeSetting.getFreezeMappingList())) {
            log.info("没有有效的映射配置无法生成冻结记录");
            return new Object[0];
        }
        List<DynamicObject> freezeLogList = new ArrayList<>();
        for (FreezeMappingSetting freezeMappingSetting : freezeSetting.getFreezeMappingList()) {
            for (DynamicObject freezeEntity : freezeEntities) {
                CollectionUtils.addAll(freezeLogList, generateFreezeLog(freezeEntity, billIdMap, freezeSetting, freezeMappingSetting));
            }
        }
        // One timestamp is shared by all records in this batch, so they can be grouped by creation
        // time.
        Date now = new Date();
        for (DynamicObject freezeLog : freezeLogList) {
            freezeLog.set("creator", RequestContext.get().getCurrUserId());
            freezeLog.set("createtime", now);
        }
        return SaveServiceHelper.save(freezeLogList.toArray(new DynamicObject[freezeLogList.size()]));
    }

    /**
     * Builds unsaved log objects for one bill. When the mapping names a record entry, the rows are
     * that entry's lines; when it is blank, the bill itself is wrapped as the single row. Each row
     * then gets one record with mapped fields plus the identifying fields.
     */
    private static List<DynamicObject> generateFreezeLog(DynamicObject dynamicObject, Map<Long, List<Long>> billIdMap, FreezeSetting freezeSetting,
        FreezeMappingSetting freezeMappingSetting) {
        DynamicObjectCollection collection = null;
        if (StringUtils.isNotBlank(freezeMappingSetting.getRecordEntryNumber())) {
            collection = dynamicObject.getDynamicObjectCollection(freezeMappingSetting.getRecordEntryNumber());
        } else {
            collection = new DynamicObjectCollection();
            collection.add(dynamicObject);
        }
        // Line selection only applies to entry-level mappings when a billIdMap is given. A bill
        // absent from the map, or mapped to an empty list, yields an empty set, so no records are
        // made for it. Header-level mappings ignore the map and always give one record per bill.
        if (ObjectUtils.isNotEmpty(billIdMap) && StringUtils.isNotBlank(freezeMappingSetting.getRecordEntryNumber())) {
            Long billId = dynamicObject.getLong("id");
            List<Long> entryIds = billIdMap.get(billId);
            Set<Long> entryIdSet = new HashSet<>(4);
            if (CollectionUtils.isNotEmpty(entryIds)) {
                entryIdSet.addAll(entryIds);
            }
            DynamicObjectCollection newCollection = new DynamicObjectCollection();
            for (DynamicObject entry : collection) {
                if (entryIdSet.contains(entry.getPkValue())) {
                    newCollection.add(entry);
                }
            }
            collection = newCollection;
        }
        List<DynamicObject> freezeLogs = new ArrayList<>();
        for (DynamicObject object : collection) {
            DynamicObject freezeLog = BusinessDataServiceHelper.newDynamicObject("msmod_freezelog");
            for (FreezeMappingField freezeFieldMapping : freezeMappingSetting.getFreezeMappingFields()) {
                String srcFieldNumber = freezeFieldMapping.getSrcFieldNumber();
                // The "freezeentrynumber" target stores the source field number itself, not a
                // value read from the row, together with the row's id and seq, so a record can
                // later be matched back to its entry line.
                if (StringUtils.equals("freezeentrynumber", freezeFieldMapping.getTargetFieldNumber())) {
                    // 分录标识字段
                    freezeLog.set(freezeFieldMapping.getTargetFieldNumber(), srcFieldNumber);
                    freezeLog.set("freezeentryid", object.get("id"));
                    freezeLog.set("freezeentryseq", object.get("seq"));
                    continue;
                }
                // With no record entry, the row is the bill header, so the source field is read
                // from it directly.
                if (StringUtils.isBlank(freezeMappingSetting.getRecordEntryNumber())) {
                    // 单据头单据
                    freezeLog.set(freezeFieldMapping.getTargetFieldNumber(), object.get(srcFieldNumber));
                    continue;
                }
                // Entry fields are named with the entry prefix plus one separator character. For
                // entry "billentry" and source "billentry.qty", the substring after length+1 gives
                // "qty", which is read from the line.
                if (StringUtils.startsWith(srcFieldNumber, freezeMappingSetting.getRecordEntryNumber())) {
                    // 分录字段
                    String fieldName = srcFieldNumber.substring(freezeMappingSetting.getRecordEntryNumber().length() + 1);
                    // For the "material" target, the record stores the referenced material's
                    // "masterid" rather than the material object itself.
                    if (StringUtils.equals(freezeFieldMapping.getTargetFieldNumber(), "material")) {
                        // 物料字段特殊处理
                        DynamicObject materiel = object.getDynamicObject(fieldName);
                        freezeLog.set(freezeFieldMapping.getTargetFieldNumber(), materiel.get("masterid"));
                    } else {
                        freezeLog.set(freezeFieldMapping.getTargetFieldNumber(), object.get(fieldName));
                    }
                    continue;
                } else {
                    //表头单据字段
                    freezeLog.set(freezeFieldMapping.getTargetFieldNumber(), ((DynamicObject)object.getParent()).get(srcFieldNumber));
                    continue;
                }
            }
            // These identifying fields are set after the mapped fields, so they win over any
            // mapping that targets the same names. UnFreezeEngine deletes by these values.
            freezeLog.set("freezeentity", freezeSetting.getFreezeEntity().getNumber());
            freezeLog.set("providerentity", freezeSetting.getProviderEntity().getNumber());
            freezeLog.set("freezebillid", dynamicObject.get("id"));
            freezeLogs.add(freezeLog);
        }
        return freezeLogs;
    }

    /**
     * 冻结指定单据行
     */
    public static Map<String, Object> freeze(String entityNumber, Map<Long, List<Long>> billIdMap, String providerEntityNumber) {
        // Freezes only the listed lines: keys are bill ids and values are the entry-line ids to
        // freeze.
        Set<Long> ids = billIdMap.keySet();
        if (CollectionUtils.isEmpty(ids)) {
            return buildResultMap(billIdMap, false, ResManager.loadKDString("冻结失败，冻结单据列表为空。", "FreezeEngine_1", "mpscmm-mscommon-freeze"));
        }
        DynamicObject[] bills = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType(entityNumber));
        int count = 0;
        // This in-memory setting has no filter JSON and uses every mapping of the entity, so no
        // bill is dropped by a filter here.
        FreezeSetting freezeSetting = new FreezeSetting();
        freezeSetting.setFreezeEntity(new BizEntity(null, entityNumber, entityNumber));
        freezeSetting.setProviderEntity(new BizEntity(null, providerEntityNumber, providerEntityNumber));
        List<FreezeMappingSetting> mappingSettings = FreezeMappingService.load(entityNumber);
        freezeSetting.setFreezeMappingList(mappingSettings);
        Object[] logs = generateFreezeLog(bills, billIdMap, freezeSetting);
        // Success is judged by how many records were saved. Zero means there were no mappings or
        // none of the listed lines matched a loaded entry.
        count += logs.length;
        if (count > 0) {
            return buildResultMap(billIdMap, true, ResManager.loadKDString("冻结成功", "FreezeEngine_0", "mpscmm-mscommon-freeze"));
        } else {
            return buildResultMap(billIdMap, false, ResManager.loadKDString("冻结失败:没有找到相关冻结配置。", "FreezeEngine_2", "mpscmm-mscommon-freeze"));
        }
    }

    /**
     * 构建返回参数
     */
    private static Map<String, Object> buildResultMap(Map<Long, List<Long>> billIdMap, boolean success, String message) {
        // The same resultMap instance is stored under every key. For {100:[1,2]} the data holds
        // "100_1" and "100_2". A bill with an empty line list gets no key.
        Map<String, Object> dataMap = new HashMap<>();
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("success", success);
        returnMap.put("data", dataMap);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("success", success);
        resultMap.put("message", message);
        resultMap.put("code", success ? "success" : "fail");
        if (ObjectUtils.isNotEmpty(billIdMap)) {
            for (Map.Entry<Long, List<Long>> entry : billIdMap.entrySet()) {
                Long billId = entry.getKey();
                List<Long> entryIds = entry.getValue();
                for (Long entryId : entryIds) {
                    String key = billId + "_" + entryId;
                    dataMap.put(key, resultMap);
                }
            }
        }
        return returnMap;
    }
}
