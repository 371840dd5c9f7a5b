/*
 * Defines a section record with an INTEGER masterRecordId, string sectionId, description and
 * instructions, and an INTEGER checkOrder; integers start at 0 and strings at null. addFields
 * lists all five, addKeyFields keys on masterRecordId then sectionId, and newFieldSet wraps this
 * record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class CheckListLines extends Record
{
    public Field masterRecordId;
    public Field sectionId;
    public Field description;
    public Field checkOrder;
    public Field instructions;

    public CheckListLines()
    {
        super("CheckListLines");
    }

    @Override
    public void initFields() {
        masterRecordId = new Field(FieldType.INTEGER, "masterRecordId", 0);
        sectionId = new Field(FieldType.STRING, "sectionId", null);
        description = new Field(FieldType.STRING, "description", null);
        checkOrder = new Field(FieldType.INTEGER, "checkOrder", 0);
        instructions = new Field(FieldType.STRING, "instructions", null);

    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(masterRecordId);
        fields.add(sectionId);
        fields.add(description);
        fields.add(checkOrder);
        fields.add(instructions);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        // Because the key has both parts, section S under masterRecordId 1 and section S under
        // masterRecordId 2 give two different keys.
        keyFields.add(masterRecordId);
        keyFields.add(sectionId);
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
