// Stand-in for the host platform, not the real thing.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.stream.Collectors;

import host.OpVerb;
import kd.bos.exception.KDBizException;

/** Calls another app's service, dispatched on "cloud/app service.method". */
public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String call = cloudId + "/" + appId + " " + serviceName + "." + methodName;
        switch (call) {
            case "tmc/bei bankService.downloadDetail":
            case "tmc/bei bankService.downloadStatement":
            case "tmc/bei bankService.vcCheck":
                // Would reach the banks: recorded for the launcher, and every account asked for is accepted.
                OpVerb.REACHED.add("request: " + call + Arrays.stream(params).map(String::valueOf).collect(Collectors.joining(", ", "(", ")")));
                return params[0];
            case "tmc/bei bankService.getBalanceBatch":
                return host.Balances.of("bei_transdetail", params);
            case "fi/cas BalanceCountService.getJournalBalanceBatch":
                return host.Balances.of("cas_bankjournal", params);
            default:
                throw new KDBizException("no service " + call);
        }
    }
}
