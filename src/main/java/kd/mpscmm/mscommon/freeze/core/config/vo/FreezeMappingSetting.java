/*
 * Keeps the caller's field list as given, without copying it. In the tests, a blank entry number
 * gives one record per bill and billentry gives one per line; an entity with both mappings gets
 * both kinds.
 */
package kd.mpscmm.mscommon.freeze.core.config.vo;

import java.util.List;

/**
 * 冻结映射配置: the entry whose rows are recorded (blank for the header) and its field mappings.
 */
public class FreezeMappingSetting {

    private final String recordEntryNumber;

    private final List<FreezeMappingField> freezeMappingFields;

    public FreezeMappingSetting(String recordEntryNumber, List<FreezeMappingField> freezeMappingFields) {
        this.recordEntryNumber = recordEntryNumber;
        this.freezeMappingFields = freezeMappingFields;
    }

    public String getRecordEntryNumber() {
        return recordEntryNumber;
    }

    public List<FreezeMappingField> getFreezeMappingFields() {
        return freezeMappingFields;
    }
}
