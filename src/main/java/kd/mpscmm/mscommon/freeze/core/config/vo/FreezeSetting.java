/*
 * A mutable bean that FreezeSettingService fills through its setters, so every field is null until
 * it is set. Its mapping list is the same instance as the other settings from one load call, so
 * changing that list changes them all. The filter stays raw JSON text, as saved.
 */
package kd.mpscmm.mscommon.freeze.core.config.vo;

import java.util.List;

/**
 * 冻结配置
 */
public class FreezeSetting {

    private BizEntity freezeEntity;

    private BizEntity providerEntity;

    private String filterJson;

    private List<FreezeMappingSetting> freezeMappingList;

    public BizEntity getFreezeEntity() {
        return freezeEntity;
    }

    public void setFreezeEntity(BizEntity freezeEntity) {
        this.freezeEntity = freezeEntity;
    }

    public BizEntity getProviderEntity() {
        return providerEntity;
    }

    public void setProviderEntity(BizEntity providerEntity) {
        this.providerEntity = providerEntity;
    }

    public String getFilterJson() {
        return filterJson;
    }

    public void setFilterJson(String filterJson) {
        this.filterJson = filterJson;
    }

    public List<FreezeMappingSetting> getFreezeMappingList() {
        return freezeMappingList;
    }

    public void setFreezeMappingList(List<FreezeMappingSetting> freezeMappingList) {
        this.freezeMappingList = freezeMappingList;
    }
}
