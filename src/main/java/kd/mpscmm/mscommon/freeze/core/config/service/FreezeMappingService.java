/*
 * Reads every msmod_freezemapping saved for an entity and turns each one into a
 * FreezeMappingSetting made of its record entry and its source-to-target field pairs.
 * FreezeSettingService.load attaches this list to each setting it builds.
 */
package kd.mpscmm.mscommon.freeze.core.config.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeMappingField;
import kd.mpscmm.mscommon.freeze.core.config.vo.FreezeMappingSetting;

/**
 * 加载冻结映射配置 (msmod_freezemapping): one mapping per object, its field rows in "entryentity".
 */
public class FreezeMappingService {

    public static List<FreezeMappingSetting> load(String entityNumber) {
        QFilter qFilter = new QFilter("freezeentity", "=", entityNumber);
        // At most 10000 keys are read; an entity with no mapping gives an empty list.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("msmod_freezemapping", qFilter.toArray(), null, 10000);
        DynamicObject[] mappings = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType("msmod_freezemapping"));
        List<FreezeMappingSetting> mappingSettings = new ArrayList<>();
        for (DynamicObject mapping : mappings) {
            List<FreezeMappingField> fields = new ArrayList<>();
            for (DynamicObject field : mapping.getDynamicObjectCollection("entryentity")) {
                fields.add(new FreezeMappingField((String)field.get("srcfieldnumber"), (String)field.get("targetfieldnumber")));
            }
            // Several mappings of one entity each become their own setting; the test pairs a
            // billentry mapping with a header mapping this way.
            mappingSettings.add(new FreezeMappingSetting((String)mapping.get("recordentrynumber"), fields));
        }
        return mappingSettings;
    }
}
