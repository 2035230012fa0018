// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.business.opservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

/** An operation's business step, run in its transaction. */
public interface ITmcBizOppService {
    /** The fields the step reads. */
    List<String> getSelector();

    void process(DynamicObject[] dataEntities) throws KDBizException;
}
