/*
 * Loads the msmod_freezesetting rows that match all of entity, operation key and freeze type, and
 * turns each into a FreezeSetting. Each setting gets its two entities, its filter text and the
 * entity's mappings. The mappings are loaded once per call, and the same list is attached to every
 * returned setting.
 */
package kd.mpscmm.mscommon.freeze.core.config.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.mscommon.freeze.core.config.vo.BizEntity;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeMappingSetting;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeSetting;

/**
 * 加载冻结配置 (msmod_freezesetting) of an entity, operation key and freeze type.
 */
public class FreezeSettingService {

    public static List<FreezeSetting> load(String entityNumber, String operationKey, String freezeType) {
        QFilter qFilter = new QFilter("freezeentity", "=", entityNumber);
        qFilter.and("operationkey", "=", operationKey);
        qFilter.and("freezetype", "=", freezeType);
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("msmod_freezesetting", qFilter.toArray(), null, 10000);
        DynamicObject[] settings = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType("msmod_freezesetting"));
        // This runs even when no setting matched, which costs one extra query.
        List<FreezeMappingSetting> mappingSettings = FreezeMappingService.load(entityNumber);
        List<FreezeSetting> freezeSettingList = new ArrayList<>();
        for (DynamicObject setting : settings) {
            FreezeSetting freezeSetting = new FreezeSetting();
            String freezeEntity = (String)setting.get("freezeentity");
            String providerEntity = (String)setting.get("providerentity");
            // Only the entity number is stored, so it fills both number and name, and the id stays
            // null.
            freezeSetting.setFreezeEntity(new BizEntity(null, freezeEntity, freezeEntity));
            freezeSetting.setProviderEntity(new BizEntity(null, providerEntity, providerEntity));
            // Kept as raw JSON; BillFilter.generateQFilter is what turns such text into
            // conditions.
            freezeSetting.setFilterJson((String)setting.get("filterjson"));
            freezeSetting.setFreezeMappingList(mappingSettings);
            freezeSettingList.add(freezeSetting);
        }
        return freezeSettingList;
    }
}
