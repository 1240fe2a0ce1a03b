/*
 * An immutable source-to-target pair. The source is either a header field such as billno or a
 * dotted entry path such as billentry.qty, as the example and test mappings use.
 */
package kd.mpscmm.mscommon.freeze.core.config.vo;

/**
 * 冻结映射字段: a source field of the bill and the msmod_freezelog field it is written to.
 */
public class FreezeMappingField {

    private final String srcFieldNumber;

    private final String targetFieldNumber;

    public FreezeMappingField(String srcFieldNumber, String targetFieldNumber) {
        this.srcFieldNumber = srcFieldNumber;
        this.targetFieldNumber = targetFieldNumber;
    }

    public String getSrcFieldNumber() {
        return srcFieldNumber;
    }

    public String getTargetFieldNumber() {
        return targetFieldNumber;
    }
}
