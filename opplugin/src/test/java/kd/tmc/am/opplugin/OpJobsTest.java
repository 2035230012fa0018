/*
 * Runs account-management operation plug-ins through the Launcher harness and checks what they
 * print: saving bank accounts, importing account rows from a JSON file, the three scheduled
 * bank-service jobs, and saving account strategies. Every call loads the shared BASE records and
 * PARAMS org parameters together with the test's own records, so each test starts from the same
 * store.
 */
package kd.tmc.am.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Launcher;

class OpJobsTest {
    /**
     * This holds thirty A's. It, its B and C copies, and its last 18 characters make currency
     * names long enough to show where the saved currencyname is cut.
     */
    private static final String A30 = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
    /**
     * Orgs 100 (A) and 101 (B). Accounts 1 and 2 share number A01, and accounts 1 and 3 are both
     * basic accounts of org 100, with only 1 in normal status. Purpose P1 is a leaf and P0 is not.
     */
    private static final String BASE = "'bos_org': [{'id': 100, 'number': 'A'}, {'id': 101, 'number': 'B'}],"
            + "'bd_currency': [{'id': 1, 'name': 'CNY'}, {'id': 2, 'name': 'USD'}, {'id': 3, 'name': '" + A30 + "'},"
            + "{'id': 4, 'name': '" + A30.replace('A', 'B') + "'}, {'id': 5, 'name': '" + A30.replace('A', 'C') + "'}, {'id': 6, 'name': '" + A30.substring(12) + "'}],"
            + "'bd_acctpurpose': [{'id': 30, 'number': 'P1', 'isleaf': true}, {'id': 31, 'number': 'P0', 'isleaf': false}],"
            + "'am_accountbank': [{'id': 1, 'bankaccountnumber': 'A01', 'company': 100, 'acctstyle': 'basic', 'acctstatus': 'normal', 'currency': [1], 'defaultcurrency': 1},"
            + "{'id': 2, 'bankaccountnumber': 'A01', 'company': 101, 'acctstyle': 'normal', 'currency': [1], 'defaultcurrency': 1},"
            + "{'id': 3, 'bankaccountnumber': 'A03', 'company': 100, 'acctstyle': 'basic', 'currency': [1], 'defaultcurrency': 1},"
            + "{'id': 4, 'bankaccountnumber': 'B02', 'company': 101, 'currency': [2, 1], 'defaultcurrency': 1}]";
    /**
     * App parameters per org, keyed by the org id as a string; the org-dependent failures below,
     * such as account 3 in org 100 and import row 8 in org 101, rest on them.
     */
    private static final String PARAMS = "'100': {'ischeckonebasic': true}, '101': {'am003': true, 'isselectend': true}";

    /**
     * Every single quote becomes a double quote, so test strings can't contain an apostrophe.
     */
    private static String run(String data, String... args) throws Exception {
        return Launcher.run(("{'params': {" + PARAMS + "}, 'data': {" + BASE + ", " + data + "}}").replace('\'', '"'), args);
    }

    /**
     * For example, op(d, "bankacct.BankAccountSaveOp", "am_accountbank", "2", "3") passes op, the
     * full class name, am_accountbank, op, 2 and 3 as the arguments.
     */
    private static String op(String data, String plugin, String entity, String... ids) throws Exception {
        String[] args = {"op", "kd.tmc.am.opplugin." + plugin, entity, "op"};
        String[] all = new String[args.length + ids.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(ids, 0, all, args.length, ids.length);
        return run(data, all);
    }

    /**
     * This is a partial match: each top-level key of expected must equal the same key of the
     * printed record, other keys are ignored, and a nested list such as entry must match as a
     * whole.
     */
    private static void has(String line, String expected) {
        JSONObject saved = JSON.parseObject(line);
        JSON.parseObject(expected.replace('\'', '"')).forEach((k, v) -> assertEquals(v, saved.get(k), k + " in " + line));
    }

    @Test
    void savingABankAccount() throws Exception {
        String accts = "'cas_bankjournal': [], 'bd_accountbanks': [{'id': 5, 'bankaccountnumber': 'C05', 'company': 100, 'currency': [3, 4, 5], 'defaultcurrency': 3,"
                + " 'issetbankinterface': true, 'bebankfunc': ',pay,ecd,', 'opendate': '2026-01-05'},"
                + "{'id': 6, 'bankaccountnumber': 'C06', 'company': 100, 'currency': [3, 4, 6], 'defaultcurrency': 3, 'issetbankinterface': true, 'bebankfunc': ',query,',"
                + " 'entry': [{'e_bankfunction': 'query', 'seq': 1}, {'e_bankfunction': 'pay', 'seq': 2, 'e_enable': true}]},"
                + "{'id': 7, 'bankaccountnumber': '0012345', 'company': 100, 'currency': [1], 'defaultcurrency': 1, 'entry': [{'e_bankfunction': 'query'}]},"
                + "{'id': 8, 'bankaccountnumber': '12345', 'company': 101}]";
        String save = "bankacct.BankAccountSaveOp";
        // Account 2 repeats the number A01 of account 1, and account 3 would be a second basic
        // account in org 100 beside normal basic account 1, so neither is saved.
        assertEquals("row 0 (id 2): 银行账号A01已存在，不能重复。\nrow 1 (id 3): 该资金组织已存在正常状态的基本账户，不能再保存基本账户。\n",
                op(accts, save, "am_accountbank", "2", "3"));
        String out = op(accts, save, "am_accountbank", "4", "5", "6", "7");
        String[] lines = out.split("\n");
        // Two currencies make ismulcurrency true. Org and createorg come from company 101, and
        // number comes from bankaccountnumber. With no bank interface, entry stays empty.
        has(lines[0], "{'currencyname': 'CNY,USD', 'ismulcurrency': true, 'org': 101, 'createorg': 101, 'number': 'B02', 'status': 'C', 'entry': []}");
        String func = "{'e_bankfunction': '%s', 'seq': %d, 'e_enable': %s}";
        String dated = "{'e_bankfunction': '%s', 'seq': %d, 'e_enable': true, 'e_predictopendate': '2026-01-05'}";
        // The joined names would be 30+1+30+1+30 = 92 characters, so 77 are kept and "..." is
        // added, 80 in all. bebankfunc ",pay,ecd," gives the five function rows in fixed order,
        // with only pay and ecd enabled and dated from opendate.
        has(lines[1], "{'currencyname': '" + A30 + "," + A30.replace('A', 'B') + "," + A30.substring(15).replace('A', 'C') + "...', 'entry': ["
                + String.join(",", String.format(func, "query", 1, false), String.format(dated, "pay", 2), String.format(func, "receipt", 3, false),
                String.format(dated, "ecd", 4), String.format(func, "proxyinquiry", 5, false)) + "]}");
        // This join is exactly 30+1+30+1+18 = 80 characters and is kept whole. The existing rows
        // stay, but e_enable follows bebankfunc ",query,", so pay turns off.
        has(lines[2], "{'currencyname': '" + A30 + "," + A30.replace('A', 'B') + "," + A30.substring(12) + "', 'entry': ["
                + String.format(func, "query", 1, true) + "," + String.format(func, "pay", 2, false) + "]}");
        // The leading zeros stay in number, one currency gives ismulcurrency false, and without
        // the bank interface the stray entry row is dropped.
        has(lines[3], "{'ismulcurrency': false, 'currencyname': 'CNY', 'org': 100, 'createorg': 100, 'number': '0012345', 'status': 'C', 'entry': []}");
        assertTrue(out.endsWith("cache cleared: basedatafilter am_accountbank100\nuse range cleared: am_accountbank 100\n"), out);
    }

    @Test
    void importingBankAccounts(@TempDir Path dir) throws Exception {
        String head = "{'company': {'number': 'B'}, 'acctproperty': {'number': 'P1'}, ";
        String good = "'finorgtype': '0', 'acctstyle': 'basic', 'accttype': 'in', 'acctstatus': 'normal'";
        // Rows 0 to 11: head gives company B and purpose P1, and good gives valid choice fields.
        // Row 10 has no company and row 11 has no purpose.
        String rows = "[" + head + "'bankaccountnumber': 'B02', 'finorgtype': '9'}," + head + "'acctstyle': 'basic'},"
                + head + "'finorgtype': '1', 'acctstyle': 'x'}," + head + good + ", 'closedate': '2026-01-01'},"
                + head + good + ", 'closereason': 'r'}," + head + good + ", 'bebankfunc': 'query,fax'},"
                + head + good + ", 'bankfunc': 'pay,PAY'}," + head + "'finorgtype': '3', 'acctstyle': 'spec', 'accttype': 'out'},"
                + "{'company': {'number': 'B'}, 'acctproperty': {'number': 'P0'}, " + good + "},"
                + "{'company': {'number': 'A'}, 'acctproperty': {'number': 'P0'}, " + good + ", 'acctstatus': 'closed', 'closedate': '2026-01-01', 'bebankfunc': 'pay,ecd'},"
                + "{'acctproperty': {'number': 'P1'}, " + good + "}, {'company': {'number': 'B'}, " + good + "}]";
        Path file = dir.resolve("rows.json");
        Files.write(file, rows.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        String imp = "kd.tmc.am.opplugin.bankacct.BankAccountImportOp";
        // In override mode the failed rows print first in row order, then the rows to save, each
        // with createorg copied from company. Row 0, which matches stored account B02 of org B, is
        // refused as a direct change. Row 8 fails on non-leaf P0 in org B, while row 9 passes with
        // P0 in org A.
        String out = run("'cas_bankjournal': []", "import", imp, "am_accountbank", "override", file.toString());
        assertEquals("row 0 failed: 账户B02所属资金组织开启【银行账户必须通过变更流程变更】参数，银行账户信息都必须通过变更流程变更，不允许直接修改。\n"
                + "row 1 failed: 数据行或者分录行存在必录项未录入：金融机构类别\n"
                + "row 2 failed: “账户类型”匹配不到下拉选项\n"
                + "row 3 failed: “账户状态”为“已销户”才允许引入“销户日期”\n"
                + "row 4 failed: “账户状态”为“已销户”才允许引入“销户原因”\n"
                + "row 5 failed: “银企功能”匹配不到下拉选项\n"
                + "row 6 failed: “网上银行功能”匹配不到下拉选项\n"
                + "row 7 failed: 数据行或者分录行存在必录项未录入：账户状态\n"
                + "row 8 failed: “仅能选出末级账户用途”参数为“开启”时，不能引入【账户用途】为非末级账户用途的银行账户。\n"
                + "row 10 failed: java.lang.NullPointerException\n"
                + "row 9 to save: {\"company\":{\"number\":\"A\"},\"acctproperty\":{\"number\":\"P0\"},\"finorgtype\":\"0\",\"acctstyle\":\"basic\",\"accttype\":\"in\","
                + "\"acctstatus\":\"closed\",\"closedate\":\"2026-01-01\",\"bebankfunc\":\"pay,ecd\",\"createorg\":{\"number\":\"A\"}}\n"
                + "row 11 to save: {\"company\":{\"number\":\"B\"},\"finorgtype\":\"0\",\"acctstyle\":\"basic\",\"accttype\":\"in\",\"acctstatus\":\"normal\",\"createorg\":{\"number\":\"B\"}}\n", out);
        // In new mode the change-process error is absent, and row 0 fails first on its invalid
        // finorgtype "9".
        assertTrue(run("'cas_bankjournal': []", "import", imp, "am_accountbank", "new", file.toString())
                .startsWith("row 0 failed: “金融机构类别”匹配不到下拉选项\n"));
    }

    @Test
    void theThreeScheduleOperations() throws Exception {
        String accts = "'bd_accountbanks': [{'id': 5, 'issetbankinterface': true, 'company': 100}, {'id': 6, 'issetbankinterface': true, 'company': 101}]";
        String[][] jobs = {{"BankJournalDownSchOp", "downloadDetail"}, {"BankStatementDownSchOp", "downloadStatement"}, {"BankVCCheckScheduleOp", "vcCheck"}};
        for (String[] job : jobs) {
            // Account 1 has no bank interface, so only 5 and 6 reach the request, in the order
            // given.
            String out = op(accts, "schedule." + job[0], "am_accountbank", "5", "1", "6");
            assertTrue(out.endsWith("\nrequest: tmc/bei bankService." + job[1] + "([5, 6])\n"), out);
            assertFalse(op(accts, "schedule." + job[0], "am_accountbank", "1", "2").contains("request"));
        }
    }

    @Test
    void savingAnAccountStrategy() throws Exception {
        String strategies = "'am_accountbank': [{'id': 1, 'number': 'A01'}, {'id': 2, 'number': 'B02'}, {'id': 3, 'number': 'C03'}],"
                + "'am_acctstrategy': [{'id': 1, 'org': 100, 'entryentity': []}, {'id': 2, 'org': 100, 'entryentity': [{'e_bankacct': 1}, {'e_bankacct': 3}]},"
                + "{'id': 3, 'org': 101, 'entryentity': [{'e_bankacct': 2}, {'e_bankacct': 1}]}, {'id': 4, 'org': 101, 'entryentity': [{'e_bankacct': 2}]}]";
        String save = "strategy.BankAcctStrategySaveOp";
        // Strategy 1 has no accounts. Strategy 2 conflicts over account 1, which strategy 3 of org
        // 101 also holds, so the check spans orgs.
        assertEquals("row 0 (id 1): 请至少录入一个银行账户。\nrow 1 (id 2): 账户【A01】已属于其他账户策略，不能重复维护。\n",
                op(strategies, save, "am_acctstrategy", "1", "2"));
        // Both conflicts, account 1 in strategy 2 and account 2 in strategy 4, are named in one
        // message.
        assertEquals("row 0 (id 3): 账户【A01;B02】已属于其他账户策略，不能重复维护。\n", op(strategies, save, "am_acctstrategy", "3"));
        // With account 1 removed from strategy 3, strategy 2 saves, taking createorg from its org
        // and status C.
        has(op(strategies.replace("{'e_bankacct': 2}, {'e_bankacct': 1}", "{'e_bankacct': 2}"), save, "am_acctstrategy", "2"), "{'id': 2, 'createorg': 100, 'status': 'C'}");
    }
}
