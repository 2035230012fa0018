// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractTmcBizOppValidator extends AbstractValidator {
    /** The fields the validator reads; a new mutable list each call. */
    public List<String> getSelector() {
        return new ArrayList<>();
    }

    @Override
    public void validate() {
        validate(this.dataEntities);
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities);
}
