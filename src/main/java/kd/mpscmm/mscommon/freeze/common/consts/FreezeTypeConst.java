/*
 * Holds the two freezetype values that a freeze setting is saved and looked up with.
 */
package kd.mpscmm.mscommon.freeze.common.consts;

/**
 * 冻结类型: the freeze type of a freeze setting.
 */
public class FreezeTypeConst {

    public static final String FREEZE = "freeze";

    public static final String UN_FREEZE = "unfreeze";
}
