/*
 * Localized prompts for account management, each loaded from tmc-am-common by its own key: inner
 * accounts can't be reopened, an org closing accounts by process can't reopen one, an org with a
 * normal basic account can't reopen another, and data was lost.
 */
package kd.tmc.am.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 账户管理业务提示
 */
public class AmBizResource {

    public String getInnerAcctForbidUnClose() {
        return ResManager.loadKDString("内部账户不允许反关闭。", "AmBizResource_0", "tmc-am-common");
    }

    public String getUncloseOrgError() {
        return ResManager.loadKDString("账户所属资金组织已开启按流程关闭账户，不允许反关闭。", "AmBizResource_1", "tmc-am-common");
    }

    public String getExistBasicAcctUnClose() {
        return ResManager.loadKDString("该资金组织已存在正常状态的基本账户，不允许反关闭。", "AmBizResource_2", "tmc-am-common");
    }

    public String getTipDatalose() {
        return ResManager.loadKDString("数据已丢失，请刷新后重试。", "AmBizResource_3", "tmc-am-common");
    }
}
