package kd.tmc.am.business.service.upgrade;

/**
 * 银企功能清单升级服务，供其他应用经服务注册调用
 */
public class BankFunkListUpgradeService {
}
