// Stand-in for the host platform, not the real thing.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/** A validator that the host runs on the entities of an operation, collecting error messages. */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final List<String> errors = new ArrayList<>();

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add("row " + entity.getDataEntityIndex() + " (id " + entity.getDataEntity().getPkValue() + "): " + message);
    }

    public List<String> getErrors() {
        return errors;
    }
}
