/*
 * Defines a record of one outcome option: an INTEGER detailRecordId and the strings outcomeId,
 * outcomeDesc and outcomeType. All four fields default to null, including the integer one.
 * addFields lists them in declaration order, addKeyFields adds no key, and newFieldSet returns a
 * new FieldSet over this record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class CheckListOutcomes extends Record
{
    public Field detailRecordId;
    public Field outcomeId;
    public Field outcomeDesc;
    public Field outcomeType;

    public CheckListOutcomes()
    {
        super("CheckListOutcomes");
    }

    @Override
    public void initFields() {
        detailRecordId = new Field(FieldType.INTEGER, "detailRecordID", null);
        outcomeId = new Field(FieldType.STRING, "outcomeId", null);
        outcomeDesc = new Field(FieldType.STRING, "outcomeDesc", null);
        outcomeType = new Field(FieldType.STRING, "outcomeType", null);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(detailRecordId);
        fields.add(outcomeId);
        fields.add(outcomeDesc);
        fields.add(outcomeType);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        // Returns the caller's list untouched, so no field here is marked as a key.
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
