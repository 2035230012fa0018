/*
 * A business exception for account management that passes its error code and format arguments on
 * to KDBizException.
 */
package kd.tmc.am.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 账户管理业务异常
 */
public class AmException extends KDBizException {

    public AmException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
