package org.soltelix.HaloDynamics.campaign.ability.HSIDarkTide;

/**
 * 黑潮轰炸弹道瞄准器
 * TODO：实现 DialogPlugin 接口。设置NoiseScript脚本。
 */

public class HSIDarkTideBombingTargetPickerDialog {

}
