package kd.tmc.am.service;

/**
 * 组织业务检查服务，供其他应用经服务注册调用
 */
public class AmOrgBizCheckerImpl {
}
