package kd.tmc.am.business.service.upgrade;

/**
 * 内部账户升级服务，供其他应用经服务注册调用
 */
public class InnerAcctUpgradeService {
}
