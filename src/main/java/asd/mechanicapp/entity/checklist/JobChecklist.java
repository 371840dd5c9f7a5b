/*
 * Defines a two-string record pairing a jobNumber with a checkListId, both null by default.
 * addFields lists them in that order, addKeyFields adds no key field and returns the caller's
 * list, and newFieldSet returns a new FieldSet built from this record.
 */
package asd.mechanicapp.entity.checklist;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class JobChecklist extends Record
{
    public Field jobNumber;
    public Field checkListId;

    public JobChecklist()
    {
        super("JobChecklist");
    }

    @Override
    public void initFields() {
        jobNumber = new Field(FieldType.STRING, "jobNumber", null);
        checkListId = new Field(FieldType.STRING, "checkListId", null);
    }

    @Override
    protected void addFields(List<Field> fields)
    {
        fields.add(jobNumber);
        fields.add(checkListId);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields)
    {
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet()
    {
        return new FieldSet(this);
    }
}
