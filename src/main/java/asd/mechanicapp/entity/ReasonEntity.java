/*
 * Defines a two-string record, reasonId and reasonDescription, both defaulting to null, whose
 * single key field is reasonId.
 */
package asd.mechanicapp.entity;

import java.util.List;

import app.model.core.Field;
import app.model.core.FieldSet;
import app.model.core.FieldType;
import app.model.core.Record;

public class ReasonEntity extends Record
{
    public Field reasonId;
    public Field reasonDescription;
    public ReasonEntity()
    {
        super("ReasonEntity");
    }
    @Override
    public void initFields() {
        reasonId = new Field(FieldType.STRING, "reasonId", null);
        reasonDescription = new Field(FieldType.STRING, "reasonDescription", null);
    }

    @Override
    protected void addFields(List<Field> fields) {
        fields.add(reasonId );
        fields.add(reasonDescription);
    }

    @Override
    protected List<Field> addKeyFields(List<Field> keyFields)
    {
        // Appends reasonId to the caller's list and returns that same list, so two records with
        // equal reasonId share a key.
        keyFields.add(reasonId);
        return keyFields;
    }

    @Override
    public FieldSet newFieldSet() {
        return new FieldSet(this);
    }
}
