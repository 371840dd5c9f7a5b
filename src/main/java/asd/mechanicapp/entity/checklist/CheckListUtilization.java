/*
 * Defines a record pairing a checkListId with an assetNumber, plus a BOOLEAN mechanic flag that
 * starts false; both strings start null. addFields lists the three in that order, addKeyFields
 * adds no key, and newFieldSet wraps this record in a new FieldSet.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class CheckListUtilization extends Record
{
    public Field checkListId;
    public Field assetNumber;
    public Field mechanic;

    public CheckListUtilization()
    {
        super("CheckListUtilization");
    }

    @Override
    public void initFields() {
        checkListId = new Field(FieldType.STRING, "checkListId", null);
        assetNumber = new Field(FieldType.STRING, "assetNumber", null);
        mechanic = new Field(FieldType.BOOLEAN, "mechanic", false);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(checkListId);
        fields.add(assetNumber);
        fields.add(mechanic);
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
