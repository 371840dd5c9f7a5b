/*
 * Defines a four-string record, checkListId, description, operatorInterval and requiredType, all
 * defaulting to null and keyed on checkListId alone. initFields creates the fields, addFields
 * lists them in that order, and newFieldSet returns a new FieldSet over this record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class CheckListMaster extends Record
{
    public Field checkListId;
    public Field description;
    public Field operatorInterval;
    public Field requiredType;

    public CheckListMaster()
    {
        super("CheckListMaster");
    }

    @Override
    public void initFields() {
        checkListId = new Field(FieldType.STRING, "checkListId", null);
        description = new Field(FieldType.STRING, "description", null);
        operatorInterval = new Field(FieldType.STRING, "operatorInterval", null);
        requiredType = new Field(FieldType.STRING, "requiredType", null);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(checkListId);
        fields.add(description);
        fields.add(operatorInterval);
        fields.add(requiredType);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields) {
        // Appends one key field and returns the same list the caller passed, so two records with
        // equal checkListId share a key.
        keyFields.add(checkListId);
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
