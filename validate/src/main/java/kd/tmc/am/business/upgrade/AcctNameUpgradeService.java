package kd.tmc.am.business.upgrade;

/**
 * 账户名称升级服务，供其他应用经服务注册调用
 */
public class AcctNameUpgradeService {
}
