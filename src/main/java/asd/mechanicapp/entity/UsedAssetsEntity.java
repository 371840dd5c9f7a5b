/*
 * Defines a thirteen-field record tying an asset to an integer jobRecordId. It holds DOUBLE start
 * and end readings, separate DATE and TIME fields for start and end, and string fields such as
 * employeeId, direction, status and travelledWith. initFields creates each Field with a zero or
 * null default, addFields lists them in declaration order, and addKeyFields adds none, so the key
 * list comes back as the caller passed it.
 */
package asd.mechanicapp.entity;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class UsedAssetsEntity extends Record
{
    public Field jobRecordId;
    public Field assetNo;
    public Field startRead;
    public Field endRead;
    public Field startDate;
    public Field startTime;
    public Field endDate;
    public Field endTime;
    public Field employeeId;
    public Field direction;
    public Field status;
    public Field fromJobUniqueKey;
    public Field travelledWith;

    public UsedAssetsEntity()
    {
        super("UsedAssetsEntity");
    }
    @Override
    public void initFields() {
        jobRecordId = new Field(FieldType.INTEGER, "jobRecordId", 0);
        assetNo = new Field(FieldType.STRING, "assetNo", null);
        // Readings default to 0, so an end reading that was never set and a real reading of 0 hold
        // the same value.
        startRead = new Field(FieldType.DOUBLE, "startRead", 0d);
        endRead = new Field(FieldType.DOUBLE, "endRead", 0d);
        // Date and time are split into separate DATE and TIME fields, so both must be set to
        // describe one moment.
        startDate = new Field(FieldType.DATE, "startDate", null);
        startTime = new Field(FieldType.TIME, "startTime", null);

        endDate = new Field(FieldType.DATE, "endDate", null);
        endTime = new Field(FieldType.TIME, "endTime", null);
        employeeId = new Field(FieldType.STRING, "employeeId", null);
        direction = new Field(FieldType.STRING, "direction", null);
        status = new Field(FieldType.STRING, "status", null);
        fromJobUniqueKey = new Field(FieldType.STRING, "fromJobUniqueKey", null);
        travelledWith = new Field(FieldType.STRING, "travelledWith", null);
    }

    @Override
    protected void addFields(List<Field> fields) {
        fields.add(jobRecordId);
        fields.add(assetNo);
        fields.add(startRead);
        fields.add(endRead);
        fields.add(startDate);
        fields.add(startTime);
        fields.add(endDate);
        fields.add(endTime);
        fields.add(employeeId);
        fields.add(direction);
        fields.add(status);
        fields.add(fromJobUniqueKey);
        fields.add(travelledWith);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
