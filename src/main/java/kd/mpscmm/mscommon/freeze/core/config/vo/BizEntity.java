/*
 * Holds an entity's id, number and name; only the number can be read back, and
 * FreezeSettingService passes a null id.
 */
package kd.mpscmm.mscommon.freeze.core.config.vo;

/**
 * 业务实体
 */
public class BizEntity {

    private final Long id;

    private final String number;

    private final String name;

    public BizEntity(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }
}
