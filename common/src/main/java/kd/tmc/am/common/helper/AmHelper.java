/*
 * Wraps the platform's non-empty check for account-management code.
 */
package kd.tmc.am.common.helper;

import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 账户管理通用帮助类
 */
public class AmHelper {

    public static boolean isNotEmpty(Object obj) {
        return EmptyUtil.isNoEmpty(obj);
    }
}
