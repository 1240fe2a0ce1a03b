/*
 * Removes freeze records from "msmod_freezelog", mirroring FreezeEngine. The operation-driven
 * unfreeze loads the unfreeze settings, narrows the ids by each setting's filter, and deletes
 * every record of those bills for the setting's freeze and provider entities, whatever the line.
 * The line-targeted unfreeze builds one base filter for the freeze and provider entities, then
 * deletes once per mapping with a filter narrowed to the listed bills and lines. It sums the
 * counts to decide success, and buildResultMap shapes the same keyed reply as the freeze side.
 */
package kd.mpscmm.mscommon.freeze.core.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.mpscmm.mscommon.freeze.common.consts.FreezeTypeConst;
import kd.mpscmm.mscommon.freeze.core.config.service.FreezeMappingService;
import kd.mpscmm.mscommon.freeze.core.config.service.FreezeSettingService;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeMappingSetting;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeSetting;
import kd.mpscmm.mscommon.freeze.core.filter.BillFilter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class UnFreezeEngine {

    private final static Log log = LogFactory.getLog(UnFreezeEngine.class);

    /**
     * Loads settings of the unfreeze type, not freeze, so different filters and entity pairs can
     * apply than when freezing.
     */
    public static void unfreeze(List<Long> ids, String entityNumber, String operationKey) {
        // 加载该实体的冻结配置
        List<FreezeSetting> freezeSettingList = FreezeSettingService.load(entityNumber, operationKey, FreezeTypeConst.UN_FREEZE);
        for (FreezeSetting freezeSetting : freezeSettingList) {

            QFilter idFilter = new QFilter("id", "in", ids);
            idFilter.and(BillFilter.generateQFilter(entityNumber, freezeSetting.getFilterJson()));
            // As when freezing, at most 10000 keys are returned, and only ids that pass the
            // setting's filter.
            List<Object> filterIds = QueryServiceHelper.queryPrimaryKeys(entityNumber, idFilter.toArray(), null, 10000);
            if (ObjectUtils.isEmpty(filterIds)) {
                continue;
            }
            DynamicObject[] freezeEntities = BusinessDataServiceHelper.load(filterIds.toArray(), MetadataServiceHelper.getDataEntityType(entityNumber));
            if (ArrayUtils.isEmpty(freezeEntities)) {
                continue;
            }
            delFreezeLog(freezeEntities, freezeSetting);
        }
    }

    /**
     * Narrows the filter to the given bills. For an entry-level mapping, it also narrows to that
     * entry name and to the union of all listed line ids; for a header-level mapping, it leaves out
     * the records of the entity's entry-level mappings, if it has any.
     */
    private static QFilter generateBatchDeleteQFilter(QFilter qFilter, FreezeMappingSetting mapping, Map<Long, List<Long>> billIdMap,
        List<FreezeMappingSetting> mappingSettings) {
        qFilter.and("freezebillid", "in", billIdMap.keySet());
        String entryNumber = mapping.getRecordEntryNumber();
        if (StringUtils.isNotBlank(entryNumber)) {
            Set<Long> entryIdSet = new HashSet<>();
            billIdMap.forEach((billId, entryIds) -> { entryIdSet.addAll(entryIds); });
            qFilter.and("freezeentrynumber", "=", entryNumber);
            qFilter.and("freezeentryid", "in", entryIdSet);
        } else {
            Set<String> entryNumbers = mappingSettings.stream().map(FreezeMappingSetting::getRecordEntryNumber)
                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
            if (!entryNumbers.isEmpty()) {
                qFilter.and("freezeentrynumber", "not in", entryNumbers);
            }
        }
        return qFilter;
    }
    /**
     * 删除冻结记录
     */
    private static void delFreezeLog(DynamicObject[] freezeEntities, FreezeSetting freezeSetting) {
        QFilter qFilter = generateDelQFilter(freezeEntities, freezeSetting);
        DeleteServiceHelper.delete("msmod_freezelog", qFilter.toArray());
    }

    private static QFilter generateDelQFilter(DynamicObject[] freezeEntities, FreezeSetting freezeSetting) {
        // These are the same three fields FreezeEngine writes into each record, so a filter on
        // them finds the records it created.
        QFilter qFilter = new QFilter("freezeentity", "=", freezeSetting.getFreezeEntity().getNumber());
        qFilter.and("providerentity", "=", freezeSetting.getProviderEntity().getNumber());
        qFilter.and("freezebillid", "in", Stream.of(freezeEntities).map(item -> item.getLong("id")).toArray());
        return qFilter;
    }

    /**
     * 解冻指定单据/行
     */
    public static Map<String, Object> unfreeze(String freezeEntityNumber, Map<Long, List<Long>> billIdMap, String providerEntityNumber) {
        // Deletes only records for the listed bills and lines. Header-level records are removed by
        // the header-level mappings' filters.
        if (ObjectUtils.isEmpty(billIdMap)) {
            return buildResultMap(billIdMap, false, ResManager.loadKDString("解冻失败:冻结单据列表为空。", "UnFreezeEngine_1", "mpscmm-mscommon-freeze"));
        }
        QFilter qFilter = new QFilter("freezeentity", "=", freezeEntityNumber);
        qFilter.and("providerentity", "=", providerEntityNumber);
        int deleteCnt = 0;
        List<FreezeMappingSetting> mappingSettings = FreezeMappingService.load(freezeEntityNumber);
        if (ObjectUtils.isNotEmpty(mappingSettings)) {
            for (FreezeMappingSetting mapping : mappingSettings) {
                // Each mapping starts from a copy of the base filter, so conditions added for one
                // mapping are not carried into the next.
                QFilter newFilter = generateBatchDeleteQFilter(qFilter.copy(), mapping, billIdMap, mappingSettings);
                deleteCnt += DeleteServiceHelper.delete("msmod_freezelog", newFilter.toArray());
            }
        }
        // An entity with no mappings runs no delete, so the count stays 0 and the failure message
        // is returned.
        if (deleteCnt > 0) {
            return buildResultMap(billIdMap, true, ResManager.loadKDString("解冻成功", "UnFreezeEngine_0", "mpscmm-mscommon-freeze"));
        } else {
            return buildResultMap(billIdMap, false, ResManager.loadKDString("解冻失败，没有找到相关解冻配置。", "UnFreezeEngine_2", "mpscmm-mscommon-freeze"));
        }
    }

    /**
     * 构建返回参数
     */
    private static Map<String, Object> buildResultMap(Map<Long, List<Long>> billIdMap, boolean success, String message) {
        // Same reply shape as in FreezeEngine: one shared result map under every "billId_entryId"
        // key.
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
