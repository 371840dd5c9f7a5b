package asd.mechanicapp.entity.checklist;

import java.util.List;

import core.common.data.db.field.Field;
import core.common.data.db.field.FieldSet;
import core.common.data.db.field.FieldType;
import core.common.data.db.record.Record;

/**
 * Pairs a checkListId with an assetNumber; mechanic is a flag defaulting to false.
 */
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
    protected void addFields(List<Field> m)
    {
        m.add(checkListId);
        m.add(assetNumber);
        m.add(mechanic);
    }

    /**
     * Returns the list unchanged, so the checkListId and assetNumber pair forms no key here.
     */
    @Override
    protected List<Field> addKeyFields(List<Field> t) {
        return t;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
