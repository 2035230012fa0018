/*
 * Runs validators of this package through the host Launcher on in-memory data and compares the
 * printed result: an "error: " line for the whole batch, a "row 0 (id X): " line for a record, or
 * "no errors". Each case uses BASE plus its own org parameters and records.
 */
package kd.tmc.am.business.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.Launcher;

class ValidatorJobsTest {
    private static final String PKG = "kd.tmc.am.business.validate.";
    /**
     * Accounts 1 and 2 belong to org 100 with interfaces X and Y, 1 normal and 2 closed and
     * virtual; 3 is a closed internal account of org 101; 4 is closed in org 101 with no number; 5
     * has no company.
     */
    private static final String BASE = "'bos_org': [{'id': 100}, {'id': 101}], 'bd_currency': [{'id': 1}],"
            + "'bd_bankcate': [{'id': 10, 'isvirtual': false}, {'id': 11, 'isvirtual': true}],"
            + "'bd_finorginfo': [{'id': 20, 'bank_cate': 10}, {'id': 21, 'bank_cate': 11}],"
            + "'am_accountbank': [{'id': 1, 'number': 'A01', 'company': 100, 'acctstyle': 'basic', 'acctstatus': 'normal', 'bankinterface': 'X'},"
            + "{'id': 2, 'number': 'B02', 'company': 100, 'acctstyle': 'basic', 'acctstatus': 'closed', 'bankinterface': 'Y', 'isvirtual': true},"
            + "{'id': 3, 'number': 'C03', 'company': 101, 'acctstyle': 'basic', 'acctstatus': 'closed', 'inneracct': true},"
            + "{'id': 4, 'company': 101, 'acctstyle': 'basic', 'acctstatus': 'closed'}, {'id': 5, 'acctstyle': 'basic', 'acctstatus': 'closed'}]";

    private static String run(String params, String data, String... args) throws Exception {
        // Quotes are swapped only after the text is built, so fixtures need no escapes but no
        // value may contain an apostrophe; extra data gets its comma only when present, which
        // keeps the JSON valid.
        String json = "{'params': {" + params + "}, 'data': {" + BASE + (data.isEmpty() ? "" : ", " + data) + "}}";
        return Launcher.run(json.replace('\'', '"'), args);
    }

    private static String validate(String params, String data, String validator, String entity, String... ids) throws Exception {
        // The arguments are the verb, the validator's full class name, the entity, the operation
        // key op, then the ids; two ids put two records in one batch.
        String[] args = new String[4 + ids.length];
        args[0] = "validate";
        args[1] = PKG + validator;
        args[2] = entity;
        args[3] = "op";
        System.arraycopy(ids, 0, args, 4, ids.length);
        return run(params, data, args);
    }

    @Test
    void reopeningAClosedAccount() throws Exception {
        String v = "bankacct.BankAcctUnCloseValidator";
        // Org 101 also has am002 on, which the account-4 case depends on.
        String params = "'100': {'ischeckonebasic': true}, '101': {'am002': true, 'ischeckonebasic': true}";
        assertEquals("error: 每次只能反关闭一个银行账户。\n", validate(params, "", v, "am_accountbank", "2", "4"));
        assertEquals("row 0 (id 3): 内部账户不允许反关闭。\n", validate(params, "", v, "am_accountbank", "3"));
        assertEquals("row 0 (id 4): 账户所属资金组织已开启按流程关闭账户，不允许反关闭。\n", validate(params, "", v, "am_accountbank", "4"));
        // Account 1, a normal basic account, is already in org 100, the org of account 2, and org
        // 100 has ischeckonebasic on.
        assertEquals("row 0 (id 2): 该资金组织已存在正常状态的基本账户，不允许反关闭。\n", validate(params, "", v, "am_accountbank", "2"));
        // Without am002, account 4 passes, since org 101 has no normal basic account: 3 and 4 are
        // closed.
        assertEquals("no errors\n", validate("'101': {'ischeckonebasic': true}", "", v, "am_accountbank", "4"));
        assertEquals("no errors\n", validate(params, "", v, "am_accountbank", "5"));
    }

    @Test
    void submittingAChangeApplication() throws Exception {
        String v = "changeapply.ChangeApplySubmitValidate";
        // The journal row points at account 1, making it referenced for the company change in
        // application 2.
        String apply = "'cas_bankjournal': [{'id': 1, 'accountbank': 1}], 'am_changeapply': ["
                + "{'id': 1, 'entryentity2': [{'e_accountbank': 4}]},"
                + "{'id': 2, 'entryentity': [{'e_changefield': 'company', 'e_basedata': 20}], 'entryentity2': [{'e_accountbank': 1}, {'e_accountbank': 4}]},"
                + "{'id': 3, 'entryentity': [{'e_changefield': 'additionalproperty'}], 'entryentity2': [{'e_accountbank': 1}, {'e_accountbank': 2}]},"
                + "{'id': 4, 'entryentity': [{'e_changefield': 'additionalproperty'}, {'e_changefield': 'bankinterface'}], 'entryentity2': [{'e_accountbank': 1}, {'e_accountbank': 2}]}]";
        assertEquals("row 0 (id 1): 变更申请信息为空不允许提交\n", validate("", apply, v, "am_changeapply", "1"));
        assertEquals("row 0 (id 2): 当前银行账户已被引用，不能更改申请公司\n", validate("", apply, v, "am_changeapply", "2"));
        // Accounts 1 and 2 have interfaces X and Y; only application 4, which also changes
        // bankinterface, passes.
        assertEquals("row 0 (id 3): 账户的银企接口相同才能变更接口的附加属性\n", validate("", apply, v, "am_changeapply", "3"));
        assertEquals("no errors\n", validate("", apply, v, "am_changeapply", "4"));
    }

    @Test
    void auditingABankChangeBetweenVirtualAndRealBanks() throws Exception {
        String v = "changeapply.ChangeApplyAuditValidate";
        // Bank 20 is in real category 10 and bank 21 in virtual category 11; account 1 is not
        // flagged virtual and account 2 is, so the cases go real to virtual, virtual to real and
        // real to real.
        String apply = "'am_changeapply': [{'id': 1, 'entryentity': [{'e_changefield': 'bank', 'e_basedata': 21}], 'entryentity2': [{'e_accountbank': 1}]},"
                + "{'id': 2, 'entryentity': [{'e_changefield': 'bank', 'e_basedata': 20}], 'entryentity2': [{'e_accountbank': 2}]},"
                + "{'id': 3, 'entryentity': [{'e_changefield': 'bank', 'e_basedata': 20}], 'entryentity2': [{'e_accountbank': 1}]}]";
        String error = "虚拟账户和真实账户不能互相变更。\n";
        assertEquals("row 0 (id 1): " + error, validate("", apply, v, "am_changeapply", "1"));
        assertEquals("row 0 (id 2): " + error, validate("", apply, v, "am_changeapply", "2"));
        assertEquals("no errors\n", validate("", apply, v, "am_changeapply", "3"));
    }

    @Test
    void savingALinkPayRelation() throws Exception {
        String v = "linkpay.LinkPayRelationValidator";
        // Only the pay model is a quoted '1', so the replace in relation 9 changes just that.
        String head = "'enable': true, 'acctpaymodel': '1', 'currency': 1, 'entryentity': ";
        String relations = "'am_linkpayrelation': [{'id': 1, 'number': 'L1', " + head + "[]},"
                + "{'id': 2, 'number': 'L2', " + head + "[{'e_account': 1, 'e_parentacct': 1}]},"
                + "{'id': 3, 'number': 'L3', " + head + "[{'e_account': 1, 'e_parentacct': 2}, {'e_account': 1, 'e_parentacct': 3, 'e_applcondition': 'c'}]},"
                + "{'id': 4, 'number': 'L4', " + head + "[{'e_account': 1, 'e_applcondition': 'c'}, {'e_account': 1, 'e_applcondition': 'd'}]},"
                + "{'id': 5, 'number': 'L5', " + head + "[{'e_account': 1}, {'e_account': 2}]},"
                + "{'id': 6, 'number': 'L6', 'enable': false, 'acctpaymodel': '1', 'currency': 1, 'entryentity': [{'e_account': 3}]},"
                + "{'id': 7, 'number': 'L7', " + head + "[{'e_account': 1, 'e_parentacct': 4}, {'e_account': 2, 'e_parentacct': 4}, {'e_account': 3, 'e_parentacct': 4}]},"
                + "{'id': 8, 'number': 'L8', " + head + "[{'e_account': 4}]}, {'id': 9, 'number': 'L9', " + head.replace("'1'", "'2'") + "[{'e_account': 4}]}]";
        assertEquals("error: 请维护支付关系信息\n", validate("", relations, v, "am_linkpayrelation", "1"));
        assertEquals("error: 账户与母账户不能相同，请修改\n", validate("", relations, v, "am_linkpayrelation", "2"));
        assertEquals("error: 不能维护适用条件为空的多个相同账户对\n", validate("", relations, v, "am_linkpayrelation", "3"));
        assertEquals("error: 多个相同账户对需要指定一个默认母账户\n", validate("", relations, v, "am_linkpayrelation", "4"));
        // Accounts 1 and 2 are also in enabled relation 5, while 3 is only in disabled relation 6,
        // so C03 is not listed.
        assertEquals("error: 账户【A01;B02】已经存在支付关系的记录，不能重复维护\n", validate("", relations, v, "am_linkpayrelation", "7"));
        // one account in two bills of a batch is no repeated account pair
        assertEquals("no errors\n", validate("", relations, v, "am_linkpayrelation", "8", "9"));
    }
}
