/*
 * Error codes for bank accounts: COMMON prints whatever text it is given, and BATCH_OP_ERROR
 * builds a new code with the localized "one account per unclose" message on each call.
 */
package kd.tmc.am.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 银行账户错误码
 */
public class BankAcctErrorCode {

    /** 通用错误，文本即其参数 */
    public static final ErrorCode COMMON = new ErrorCode("AM_COMMON", "%s");

    public ErrorCode BATCH_OP_ERROR() {
        return new ErrorCode("AM_BATCH_OP_ERROR", ResManager.loadKDString("每次只能反关闭一个银行账户。", "BankAcctErrorCode_0", "tmc-am-common"));
    }
}
