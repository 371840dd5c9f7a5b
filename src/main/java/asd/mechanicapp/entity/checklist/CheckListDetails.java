/*
 * Defines a record of one check: an INTEGER linesRecordId, a string checkId and description, and
 * an INTEGER checkOrder, with the integers defaulting to 0. Its key is the pair linesRecordId and
 * checkId, appended in that order.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class CheckListDetails extends Record
{
    public Field linesRecordId;
    public Field checkId;
    public Field description;
    public Field checkOrder;

    public CheckListDetails()
    {
        super("CheckListDetails");
    }

    @Override
    public void initFields() {
        linesRecordId = new Field(FieldType.INTEGER, "linesRecordId", 0);
        checkId = new Field(FieldType.STRING, "checkId", null);
        description = new Field(FieldType.STRING, "description", null);
        checkOrder = new Field(FieldType.INTEGER, "checkOrder", 0);

    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(linesRecordId);
        fields.add(checkId);
        fields.add(description);
        fields.add(checkOrder);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        // This is a composite key: records with linesRecordId 5 and checkIds A and B are distinct,
        // while two records with 5 and A match.
        keyFields.add(linesRecordId);
        keyFields.add(checkId);
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
