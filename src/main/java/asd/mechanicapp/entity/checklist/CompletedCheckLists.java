/*
 * Defines a four-field record of assetNo, checkListId, checkedDate and checkedTime, all typed
 * STRING and defaulting to null. addFields lists them in that order, addKeyFields returns the
 * caller's list with nothing added, and newFieldSet returns a new FieldSet over this record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class CompletedCheckLists extends Record
{
    public Field assetNo;
    public Field checkListId;
    public Field checkedDate;
    public Field checkedTime;

    public CompletedCheckLists()
    {
        super("CompletedCheckLists");
    }

    @Override
    public void initFields() {
        assetNo = new Field(FieldType.STRING, "assetNo", null);
        checkListId = new Field(FieldType.STRING, "checkListId", null);
        // Date and time are typed STRING here rather than DATE or TIME.
        checkedDate = new Field(FieldType.STRING, "checkedDate", null);
        checkedTime = new Field(FieldType.STRING, "checkedTime", null);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(assetNo);
        fields.add(checkListId);
        fields.add(checkedDate);
        fields.add(checkedTime);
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
