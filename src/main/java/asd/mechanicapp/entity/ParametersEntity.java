/*
 * Defines a record of five settings: two DOUBLE limits, one INTEGER value and two BOOLEAN flags,
 * each defaulting to zero or false. initFields builds the Field objects and addFields lists them
 * in declaration order; addKeyFields adds no key field, and newFieldSet wraps this record in a new
 * FieldSet.
 */
package asd.mechanicapp.entity;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class ParametersEntity extends Record {
    public Field maxMeterRead;
    public Field maxTravelDistance;
    public Field firstReading;
    public Field sendFinding;
    public Field sendCritical;

    public ParametersEntity() {
        super("ParametersEntity");
    }

    @Override
    public void initFields()
    {
        maxMeterRead = new Field(FieldType.DOUBLE, "maxMeterRead", 0d);
        maxTravelDistance = new Field(FieldType.DOUBLE, "maxTravelDistance", 0d);
        firstReading =  new Field(FieldType.INTEGER, "firstReconding", 0);
        sendFinding = new Field(FieldType.BOOLEAN, "sendFinding", false);
        sendCritical = new Field(FieldType.BOOLEAN, "sendCritical", false);
    }

    @Override
    protected void addFields(List<Field> fields) {
        // Reads the fields assigned in initFields; before that call they are null, and null
        // entries would be added here.
        fields.add(maxMeterRead);
        fields.add(maxTravelDistance);
        fields.add(firstReading);
        fields.add(sendFinding);
        fields.add(sendCritical);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        // Returns the caller's list unchanged, so this record has no key fields.
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
