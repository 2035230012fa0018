package kd.tmc.am.business.service;

/**
 * 账户管理服务，供其他应用经服务注册调用
 */
public class AmService {
}
