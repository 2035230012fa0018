// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/** An operation made of a validator (or none) and a business service. */
public abstract class TmcOperationServicePlugIn extends AbstractOperationServicePlugIn {
    public abstract ITmcBizOppService getBizOppService();

    public abstract AbstractTmcBizOppValidator getBizOppValidator();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        if (validator != null) {
            e.getFieldKeys().addAll(validator.getSelector());
        }
        e.getFieldKeys().addAll(getBizOppService().getSelector());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        if (validator != null) {
            e.addValidator(validator);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        getBizOppService().process(e.getDataEntities());
    }
}
